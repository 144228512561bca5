package landscape

import java.util.Calendar
import kotlin.math.PI
import kotlin.math.sin

/** Daylight of the landscape from its calendar's time of day (device time zone). */
class LandscapeLight(private val calendar: LandscapeCalendar) {
    private fun hourOfDay(): Float {
        val c = Calendar.getInstance()
        c.timeInMillis = calendar.time
        return c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f
    }

    /** The sun's height over the horizon in degrees: 0 at 6:00 and 18:00, 50 at noon, -50 at midnight. */
    fun sunElevation(): Float = (MAX_ELEVATION * sin(PI * (hourOfDay() - 6f) / 12.0)).toFloat()

    fun isNight(): Boolean = sunElevation() < 0f

    /** From 5:00 to noon. */
    fun isMorning(): Boolean = hourOfDay().let { it >= 5f && it < 12f }

    companion object {
        const val MAX_ELEVATION = 50f
    }
}
