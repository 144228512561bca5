/*
 * Converts millisecond times to calendar fields, epoch-aligned fractions and truncations, offsets
 * and text, with 0 standing for an unset time. Calendar reads go through the thread controller's
 * calendar or the app default, and the time is set before each get. Offsets come from a stored
 * minute value, an override time, or the local calendar's zone and DST offsets. Parsing and ISO
 * formatting are handed to DateFormatter.
 */
package app.localtime

import app.AppContext
import java.util.Calendar
import app.locale.LocalizedStrings
import app.locale.MonthNames
import rs.core.event.Signal
import rs.core.severe

object TimeUtils {
	private val DAYS_PER_YEAR = 365

	private var overrideOffsetEnabled = false
	private var timezoneOffsetMinutes = 0
	/**
	 * When non-zero, getTimeOrNow returns this instead of the current time.
	 */
	private var overrideTime: Long = 0

	private val DATE_TIME_REGEX = Regex("(\\d{4})-(\\d\\d?)-(\\d\\d?)(T(\\d\\d?):(\\d\\d?)(:(\\d\\d?))?)?((.[0-9]+)?Z|(([+-]\\d\\d?)(:(\\d\\d?))?))?", RegexOption.IGNORE_CASE)
	@JvmField
	var timeChanged = Signal()

	@JvmStatic
	fun diffDays(l_after: Long, l_before: Long): Long {
		return toDaysFloored(l_after) - toDaysFloored(l_before)
	}

	private fun getCalendar(): ZoneCalendar {
		return AppContext.getThreadController()?.getCalendar() ?: AppContext.getDefaultCalendar()
	}

	@JvmStatic
	fun getYear(ldate: Long): Int {
		// Getters that read the calendar throw on 0 instead of returning a field of the epoch.
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")
		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.YEAR)
	}

	@JvmStatic
	fun getMonth(ldate: Long): Int {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")

		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.MONTH)
	}

	@JvmStatic
	fun getDayOfMonth(ldate: Long): Int {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")

		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.DAY_OF_MONTH)
	}

	@JvmStatic
	fun getDayOfYear(ldate: Long): Int {
		// Counts whole 86400000 ms days since the start of the same year, so the result is
		// 0-based: 36 hours after the year start gives 1.
		return ((ldate - getYearStart(getYear(ldate))) / 86400000L).toInt()
	}

	@JvmStatic
	fun getDayOfWeek(ldate: Long): Int {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")
		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.DAY_OF_WEEK)
	}

	@JvmStatic
	fun getHours(ldate: Long): Int {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")

		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.HOUR_OF_DAY)
	}

	@JvmStatic
	fun getMinutes(ldate: Long): Int {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")
		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.MINUTE)
	}

	@JvmStatic
	fun getSeconds(ldate: Long): Int {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")
		val calendar = getCalendar()
		calendar.setTimeInMillis(ldate)
		return calendar.get(Calendar.SECOND)
	}

	@JvmStatic
	fun getHourFraction(ldate: Long): Float {
		if (ldate == 0.toLong())
			return Float.NaN
		// Drops milliseconds, keeps the part within the epoch-aligned day and converts it to
		// hours. For example, 13:30:45.5 into the day is 48645000 ms, which gives 13.5125.
		return ((ldate / 1000) * 1000 % 86400000L).toFloat() / 3600000L
	}

	@JvmStatic
	fun getMinuteFraction(ldate: Long): Float {
		if (ldate == 0.toLong())
			return Float.NaN
		// Works the same way within the hour: 30:45 past the hour gives 1845000 / 60000 = 30.75.
		return ((ldate / 1000) * 1000 % 3600000L).toFloat() / 60000L
	}

	@JvmStatic
	fun getSecondFraction(ldate: Long): Float {
		if (ldate == 0.toLong())
			return Float.NaN
		// Unlike the two methods above, this keeps milliseconds: 45500 ms into the minute gives
		// 45.5.
		return (ldate % 3600000L) % 60000L / 1000F
	}

	@JvmStatic
	fun toHours(ldate: Long): Long {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")
		// The Long division already truncates, so floor receives a whole number.
		return kotlin.math.floor((ldate / 3600000L).toDouble()).toLong()
	}

	@JvmStatic
	fun toMinutes(ldate: Long): Long {
		if (ldate == 0.toLong())
			throw IllegalStateException("ldate is NaN")
		return kotlin.math.floor((ldate / 60000L).toDouble()).toLong()
	}

	private fun getLocalCalendar(): ZoneCalendar {
		return AppContext.getThreadController()?.localCalendar ?: AppContext.getTimezoneCalendar()
	}

	@JvmStatic
	fun getTimezoneOffset(): Int {
		// Returns minutes, while getTimezoneOffsetHours reads the local calendar instead.
		return if (overrideOffsetEnabled) 0 else timezoneOffsetMinutes
	}

	private fun getOffsetMillis(): Long {
		val localDate = getLocalCalendar()

		// zone offset, plus the DST offset when isDst() is set
		val timezoneOffset = localDate.get(Calendar.ZONE_OFFSET)
		return if (localDate.isDst()) (timezoneOffset + localDate.get(Calendar.DST_OFFSET)).toLong() else timezoneOffset.toLong()
	}

	// No millis
	@JvmStatic
	fun makeTime(year: Int, month: Int, day: Int, hours: Int = 0, minutes: Int = 0, seconds: Int = 0): Long {
		val calendar = getCalendar()
		calendar.clear()
		calendar.set(Calendar.YEAR, year)
		// Callers pass a 1-based month, and the calendar receives it 0-based.
		calendar.set(Calendar.MONTH, month - 1)
		calendar.set(Calendar.DAY_OF_MONTH, day)
		calendar.set(Calendar.HOUR_OF_DAY, hours)
		calendar.set(Calendar.MINUTE, minutes)
		calendar.set(Calendar.SECOND, seconds)
		calendar.set(Calendar.MILLISECOND, 0)
		return calendar.getTimeInMillis()
	}

	// jan-01 00:00
	fun getYearStart(year: Int): Long {
		return makeTime(year, 1, 1, 0, 0, 0)
	}

	@JvmStatic
	fun getCurrentTime(): Long {
		return AppContext.getCurrentTimeMillis()
	}

	@JvmStatic
	fun getTimeOrNow(): Long {
		// An override time is returned as it is. Otherwise the stored minute offset is added; for
		// example, 120 adds 7200000 ms.
		return if (overrideTime != 0.toLong()) overrideTime else getCurrentTime() + getTimezoneOffset() * 60000L;
	}

	fun getTimezoneOffsetHours(): Float {
		return getOffsetMillis() / 1000F / 60F / 60F
	}

	@JvmStatic
	fun getCurrentLocalTime(): Long {
		// Adds the calendar-derived hour offset to getTimeOrNow, which may already include the
		// stored minute offset.
		return getLocalTime(getTimezoneOffsetHours())
	}

	@JvmStatic
	fun getLocalTime(dayOffset: Float): Long {
		return applyOffset(getTimeOrNow(), dayOffset)
	}

	@JvmStatic
	fun isFormatted(timeFormat: TimeFormat, date: Long): Boolean {
		// True when the format gives any non-empty text for this time.
		return "" != timeFormat.format(date)
	}

	@JvmStatic
	fun startOfDayIfSet(date: Long): Long {
		if (date == 0.toLong())
			return date
		return startOfDay(date)
	}

	@JvmStatic
	fun truncateToHour(date: Long): Long {
		if (date == 0.toLong())
			return date
		// Epoch-aligned: this drops the milliseconds past the whole hour, counted from 0.
		return toHours(date) * 3600000L
	}

	@JvmStatic
	fun truncateToMinute(date: Long): Long {
		if (date == 0.toLong())
			return date
		return toMinutes(date) * 60000L
	}

	@JvmStatic
	fun startOfDay(ldate: Long): Long {
		if (ldate == 0.toLong())
			return ldate
		// This is the epoch-aligned day, not midnight in the calendar's zone; a result of 0 is
		// logged.
		val day = ldate / 86400000L * 86400000L
		if (day == 0.toLong())
			severe("l is 0")
		return day
	}

	// whole days since the epoch
	@JvmStatic
	fun toDays(ldate: Long): Long {
		// toDaysFloored gives the same value, because its floor runs after the Long division.
		if (ldate == 0.toLong())
			return 0L
		return ldate / 86400000L
	}

	@JvmStatic
	fun toDaysFloored(ldate: Long): Long {
		if (ldate == 0.toLong())
			return 0L
		return kotlin.math.floor((ldate / 86400000L).toDouble()).toLong()
	}

	@JvmStatic
	fun utcToLocal(d: Long): Long {
		return applyOffset(d, getTimezoneOffsetHours())
	}

	@JvmStatic
	private fun compareInts(l: Int, r: Int): Int {
		if (l < r)
			return -1
		if (l > r)
			return 1
		return 0
	}

	@JvmStatic
	fun compareDates(l: Long, r: Long, considerYears: Boolean): Int {
		if (l == 0.toLong() || r == 0.toLong())
			// An unset time sorts after any set one: (0, t) gives 1, (t, 0) gives -1 and (0, 0)
			// gives 0.
			return if (l == r) 0 else if (l == 0.toLong()) 1 else -1
		// Without years, only the month and then the day of month decide, so the same day in
		// different years compares equal.
		if (considerYears) {
			val yorder = compareInts(getYear(l), getYear(r))
			if (yorder != 0)
				return yorder
		}
		val morder = compareInts(getMonth(l), getMonth(r))
		if (morder != 0)
			return morder
		val dorder = compareInts(getDayOfMonth(l), getDayOfMonth(r))
		if (dorder != 0)
			return dorder
		return 0
	}

	fun getDaysInYear(): Int {
		return DAYS_PER_YEAR
	}

	@JvmStatic
	fun toUtc(localTime: Long): Long {
		return localTimeToUtc(localTime, getTimezoneOffsetHours())
	}

	@JvmStatic
	fun localTimeToUtc(time: Long, tzOffsetHours: Float): Long {
		if (time == 0.toLong())
			throw IllegalStateException("localTime is NaN")
		// A NaN offset falls back to the local calendar's offset. For example, an offset of 5.5
		// hours subtracts 19800000 ms.
		return (time - (if (tzOffsetHours.isNaN()) getOffsetMillis() else (tzOffsetHours * 3600000L).toLong()))
	}

	@JvmStatic
	fun formatIsoDateTime(d: Long): String? {
		if (d == 0.toLong())
			return null
		val calendar = getCalendar()
		calendar.setTimeInMillis(d)
		return DateFormatter.formatDateTime(calendar)
	}

	@JvmStatic
	fun formatDateTimeOrUnknown(d: Long): String {
		return formatIsoDateTime(d) ?: "?"
	}

	@JvmStatic
	fun formatDateOnly(d: Long): String? {
		if (d == 0.toLong())
			return null
		val calendar = getCalendar()
		calendar.setTimeInMillis(d)
		return DateFormatter.formatDate(calendar)
	}

	@JvmStatic
	fun formatDefault(time: Long): String {
		return formatDateTimeOrUnknown(time)
	}

	fun formatWeekdayDate(time: Long): String {
		// getMonth is 0-based and indexes the month-name arrays directly. Russian text formats the
		// genitive name with the day; other text joins the name and the day with a space.
		return getMonth(time).prefixDayName(getDayOfMonth(time).toString())
	}

	@JvmStatic
	fun formatHourMinute(d: Long): String? {
		if (d == 0.toLong())
			return null
		return NumberFormatter.twoDigits(getHours(d)) + ':' + NumberFormatter.twoDigits(getMinutes(d))
	}

	@JvmStatic
	fun formatTime(d: Long): String? {
		if (d == 0.toLong())
			return null
		return NumberFormatter.twoDigits(getHours(d)) + ':' + NumberFormatter.twoDigits(getMinutes(d)) + ':' + NumberFormatter.twoDigits(getSeconds(d))
	}

	fun Int.prefixDayName(dateText: String): String {
		val month = this
		return if (LocalizedStrings.isRussianText())
			LocalizedStrings.format(MonthNames.genitiveMonthNames[month], dateText)
		else
			MonthNames.monthNames[month] + ' ' + dateText
	}

	@JvmStatic
	fun addHours(date: Long, hours: Float): Long {
		if (date == 0.toLong())
			throw IllegalStateException("date is NaN")
		// Counts from the start of the epoch-aligned day, not from date: 1.5 hours gives
		// startOfDay(date) + 5400000.
		return startOfDayIfSet(date) + (3600000L * hours).toLong()
	}

	@JvmStatic
	fun parseDateTimeToMillis(s: String?): Long {
		if ("" == s || null == s)
			return 0L
		val calendar = getCalendar()
		// Empty or null text gives 0, the unset time. Other text that does not match makes
		// DateFormatter throw.
		return DateFormatter.parseDateTime(calendar, s).getTimeInMillis()
	}

	@JvmStatic
	fun parseDateToMillis(s: String?): Long {
		if ("" == s || null == s)
			return 0L
		val calendar = getCalendar()
		return DateFormatter.parseDate(calendar, s).getTimeInMillis()
	}

	@JvmStatic
	fun applyOffset(l: Long, f: Float): Long {
		// 0 stays 0 whatever the offset.
		if (l.isUnset())
			return 0L

		if (f.isNaN())
		// default offset
			return l + getOffsetMillis()

		// Any other offset is in hours; for example, -3 subtracts 10800000 ms. A result under one
		// day is logged but still returned.
		val lResult = l + (f * 3600000L).toLong()
		if (lResult < 86400000L) {
			severe("time < day")
		}
		return lResult
	}

	@JvmStatic
	fun Long.isUnset(): Boolean {
		return this == 0.toLong();
	}

	@JvmStatic
	fun setOverrideTime(f: Long) {
		overrideTime = f
		// Only this setter fires timeChanged; setTimezoneOffset changes the minute offset without
		// firing it.
		timeChanged.fire();
	}

	@JvmStatic
	fun setTimezoneOffset(c: Int) {
		timezoneOffsetMinutes = c
	}

	/** A time of 0 stands for no time (NaN). */
	@JvmStatic
	fun isNaN(time: Long): Boolean = time == 0L

	/** The time now, in milliseconds. */
	fun now(): Long = AppContext.currentTimeMillis()
	/** compareDates under the name the village uses. */
	@JvmStatic
	fun compare(l: Long, r: Long, considerYears: Boolean): Int = compareDates(l, r, considerYears)
}
