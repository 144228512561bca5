package util

import app.localtime.TimeUtils
import java.util.Locale

/** Small helpers: the clock and number formats. */
object Util {
    /** Now, in ms, on the clock the landscape keeps its leave time with. */
    @JvmStatic
    fun getTimeMs(): Long = TimeUtils.getCurrentTime()

    /** The value in a format such as "%.0f" (always with '.' as the decimal point). */
    @JvmStatic
    fun formatFloat(value: Float, format: String): String = String.format(Locale.US, format, value)
}

/** The value in a format such as "%.2f name". */
fun formatValue(value: Float, format: String): String = Util.formatFloat(value, format)
