package app.localtime

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * The calendar of app.localtime: a Gregorian calendar in one time zone, read and written with
 * the java.util.Calendar fields (the month 0-based, the zone and DST offsets in ms).
 */
class ZoneCalendar(timeZone: TimeZone) {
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

	/**
	 * Clearing first drops every field set earlier. The month is 0-based, so 11 is December.
	 */
	fun setDateTime(year: Int, month: Int, day: Int, hours: Int, minutes: Int, seconds: Int, milliseconds: Int) {
		calendar.clear()
		calendar.set(year, month, day, hours, minutes, seconds)
		// set(year, ..., seconds) leaves milliseconds alone, so they are set separately.
		calendar.set(Calendar.MILLISECOND, milliseconds)
	}
}
