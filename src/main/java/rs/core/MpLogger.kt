package rs.core

import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

/**
 * The app's log switches. rd turns on the extra debug output and checks spread over the code.
 */
object MpLogger {
    const val TAG = "rs"

    @JvmField
    var rd = false
}

fun debug(message: String) {
    Log.d(MpLogger.TAG, message)
}

fun debug(tag: String, message: String) {
    Log.d(tag, message)
}

/**
 * With args the message is a format string, e.g. logDebug("uri=%s", uri).
 */
fun logDebug(message: String, vararg args: Any?) {
    // Without args the message is logged as it is, so a '%' in it needs no escaping.
    Log.d(MpLogger.TAG, if (args.isEmpty()) message else String.format(message, *args))
}

fun log(message: String) {
    Log.i(MpLogger.TAG, message)
}

fun log(tag: String, message: String) {
    Log.i(tag, message)
}

fun logInfo(message: String) {
    Log.i(MpLogger.TAG, message)
}

fun logMessage(tag: String, message: String) {
    Log.i(tag, message)
}

fun severe(message: String) {
    Log.e(MpLogger.TAG, message)
}

fun severe(e: Throwable) {
    // Passing e makes Log.e append its stack trace.
    Log.e(MpLogger.TAG, e.toString(), e)
}

/**
 * The stack of the calling thread.
 */
fun formatStackTrace(): String {
    // The new exception only captures the stack at this call; it is never thrown.
    return formatStackTrace(Exception("stack trace"))
}

/**
 * Both this and the Throwable extension take one Throwable on the JVM; the JvmName keeps their
 * names apart.
 */
@JvmName("formatThrowableStackTrace")
fun formatStackTrace(e: Throwable?): String {
    if (e == null) {
        // Returns the text "null" rather than null, so the result can be appended to a message
        // directly.
        return "null"
    }
    val writer = StringWriter()
    e.printStackTrace(PrintWriter(writer))
    return writer.toString()
}

fun Throwable.formatStackTrace(): String {
    return formatStackTrace(this)
}
