package app.localtime

import app.AppContext
import rs.core.thread.ThreadController
import java.util.TimeZone

/*
 * The calendars TimeUtils and DateFormatter work on, each new for its caller, so threads never
 * share one: the UTC calendar that reads and writes local times (wall clock time counted as UTC),
 * and the calendar of the device's time zone at the current time, which gives the zone and DST
 * offsets.
 */

fun ThreadController.getCalendar(): ZoneCalendar = AppContext.getDefaultCalendar()

val ThreadController.localCalendar: ZoneCalendar
	get() = AppContext.getTimezoneCalendar()

/**
 * UTC has no DST, so the fields of this calendar are the wall clock values of a local time.
 */
fun AppContext.getDefaultCalendar(): ZoneCalendar = ZoneCalendar(TimeZone.getTimeZone("UTC"))

fun AppContext.getTimezoneCalendar(): ZoneCalendar {
	// Set to now because the zone and DST offsets it reports depend on the instant.
	val calendar = ZoneCalendar(TimeZone.getDefault())
	calendar.setTimeInMillis(getCurrentTimeMillis())
	return calendar
}
