/*
 * Turns ZoneCalendar fields into zero-padded year-month-day and date-time text, and reads such
 * text back into a calendar the caller passes in. Parsing mutates the given calendar and returns
 * it. Empty input fails the check with IllegalStateException. A failed match stores the input with
 * ErrorLogger and then throws IllegalArgumentException.
 */
package app.localtime

import app.AppContext
import java.util.Calendar
import logging.ErrorLogger

/**
 * Parses and formats dates on a ZoneCalendar.
 */
object DateFormatter {
	/**
	 * Groups 1 to 3 are year, month and day, 5 and 6 are hour and minute, and 8 holds the optional
	 * seconds; the zone suffix is matched but no group of it is read.
	 */
	private val DATE_TIME_REGEX =
		Regex("(\\d{4})-(\\d\\d?)-(\\d\\d?)(T(\\d\\d?):(\\d\\d?)(:(\\d\\d?))?)?(Z|(([+-]\\d\\d?)(:(\\d\\d?))?))?", RegexOption.IGNORE_CASE)

	private val DATE_REGEX =
		Regex("(\\d{4})-(\\d\\d?)-(\\d\\d?)", RegexOption.IGNORE_CASE)

	@JvmStatic
	fun now(): ZoneCalendar {
		return AppContext.getThreadController()?.getCalendar() ?: AppContext.getDefaultCalendar()
	}

	fun formatDate(calendar: ZoneCalendar?): String?
	{
		if (calendar == null)
			return null
		// Month is 0-based, so 1 is added: month 0 prints as "01". The year is not padded.
		return "" + calendar.get(Calendar.YEAR) + '-' + NumberFormatter.twoDigits(calendar.get(Calendar.MONTH) + 1) + '-' + NumberFormatter.twoDigits(calendar.get(Calendar.DAY_OF_MONTH))
	}

	fun formatDateTime(calendar: ZoneCalendar?): String?
	{
		if (calendar == null)
			return null
		return formatDate(calendar) + 'T' + NumberFormatter.twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ':' + NumberFormatter.twoDigits(calendar.get(Calendar.MINUTE)) + ':' + NumberFormatter.twoDigits(calendar.get(Calendar.SECOND))
	}

	fun parseDate(calendar: ZoneCalendar, input: String): ZoneCalendar {
		check(input != "");

		val match = DATE_REGEX.find(input)
		if (match == null) {
			ErrorLogger.setCustomKey("input", input)
			throw IllegalArgumentException("unexpected input")
		}

		val year = match.groupValues[1].toInt()
		val month /* 0- based */ = match.groupValues[2].toInt() - 1
		val date = match.groupValues[3].toInt()
		calendar.clear()
		calendar.set(Calendar.YEAR, year)
		calendar.set(Calendar.MONTH, month)
		calendar.set(Calendar.DAY_OF_MONTH, date)
		return calendar
	}

	fun parseDateTime(calendar: ZoneCalendar, input: String, regex: Regex? = null): ZoneCalendar {
		check(input != "");

		// A caller regex must keep the same group numbering, since groups 1-3, 5, 6 and 8 are read
		// by index. find matches anywhere in the input, so text around the match is ignored.
		val match = (regex ?: DATE_TIME_REGEX).find(input)

		if (match == null) {
			ErrorLogger.setCustomKey("input", input)
			throw IllegalArgumentException("unexpected input")
		}

		val year = match.groupValues[1].toInt()
		val month /* 0- based */ = match.groupValues[2].toInt() - 1
		val date = match.groupValues[3].toInt()
		// Absent time groups give empty strings, so a date-only input with month "3" gives month 2
		// and hour, minute and second 0.
		val hours = if (match.groupValues[5].isNotEmpty()) match.groupValues[5].toInt() else 0
		val minutes = if (match.groupValues[6].isNotEmpty()) match.groupValues[6].toInt() else 0
		val seconds = if (match.groupValues[8].isNotEmpty()) match.groupValues[8].toInt() else 0
		val milliseconds = 0
		calendar.setDateTime(year, month, date, hours, minutes, seconds, milliseconds)
		return calendar
	}
}
