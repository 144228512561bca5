package app.localtime

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The calendar of app.localtime: a Gregorian calendar in one time zone, read and written with
 * java.util.Calendar field numbers (1 year, 2 month 0-based, 5 day of month, 7 day of week, 11 hour
 * of day, 12 minute, 13 second, 14 millisecond, 15 zone offset and 16 DST offset in ms).
 */
class IdleActivity(timeZone: TimeZone) {
	private val calendar: Calendar = GregorianCalendar(timeZone)

	fun get(field: Int): Int = calendar.get(field)

	fun set(field: Int, value: Int) {
		calendar.set(field, value)
	}

	fun clear() {
		calendar.clear()
	}

	fun setTimeInMillis(millis: Long) {
		calendar.timeInMillis = millis
	}

	fun getTimeInMillis(): Long = calendar.timeInMillis

	/** True when the calendar's time falls in daylight saving time of its zone. */
	fun isDst(): Boolean = calendar.timeZone.inDaylightTime(calendar.time)

	fun setDateTime(year: Int, month: Int, day: Int, hours: Int, minutes: Int, seconds: Int, milliseconds: Int) {
		calendar.clear()
		calendar.set(year, month, day, hours, minutes, seconds)
		calendar.set(Calendar.MILLISECOND, milliseconds)
	}
}
