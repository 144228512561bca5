/*
 * Keeps one map of state values for the whole process and writes each reported error to the severe
 * log after them. Every setter stores text under a key through setCustomKey. Every report path
 * turns its input into a Throwable and goes through logException, which puts describe's key=value
 * lines before the formatted stack trace. Nothing removes values, so each report carries every key
 * set up to then.
 */
package logging

import rs.core.formatStackTrace
import rs.core.severe

/**
 * Error reporting: values set under a key describe the state, and each reported error or
 * exception goes to the log together with the values set so far.
 */
class ErrorLogger {
    companion object {
        /**
         * Insertion order fixes the order of lines in a report. Setting a key again replaces its
         * value but keeps its first position: a=1, b=2, a=3 prints a=3 then b=2.
         */
        private val values = LinkedHashMap<String, String?>()

        @JvmStatic
        fun setCustomKey(key: String, value: Any?) {
            synchronized(values) {
                // Whatever the setter's name, a value is stored as its toString, so setInt("n", 3)
                // stores "3". A null value is reported as key=null.
                values[key] = value?.toString()
            }
        }

        @JvmStatic
        fun logValue(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun setString(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun setBoolean(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun setInt(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun setLong(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun setValue(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun setParam(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun put(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun putExtra(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun putValue(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun putString(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun putFloat(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun addString(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun addFloat(key: String, value: Any?) = setCustomKey(key, value)

        /**
         * Only stores the value; nothing is written to the log here.
         */
        @JvmStatic
        fun warn(key: String, value: Any?) = setCustomKey(key, value)

        @JvmStatic
        fun logException(e: Throwable) {
            severe(describe() + formatStackTrace(e))
        }

        @JvmStatic
        fun logError(e: Throwable) = logException(e)

        @JvmStatic
        fun report(e: Throwable) = logException(e)

        /**
         * The message is wrapped in an IllegalStateException so the log entry carries a stack
         * trace of the reporting call.
         */
        @JvmStatic
        fun report(message: String) = logException(IllegalStateException(message))

        @JvmStatic
        fun reportError(message: String) = logException(IllegalStateException(message))

        @JvmStatic
        fun error(message: String) = logException(IllegalStateException(message))

        /**
         * The values set so far, one "key=value" per line.
         */
        private fun describe(): String {
            synchronized(values) {
                return values.entries.joinToString("") { it.key + "=" + it.value + "\n" }
            }
        }
    }
}
