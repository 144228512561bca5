/*
 * Checks TimeUtils' zone conversions in three real zones, day truncation, day-based date
 * comparison and ISO text formatting and parsing. Each test that changes the JVM default zone
 * relies on restore to put the captured one back.
 */
package app.localtime

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeUtilsTest {
    private val defaultZone = TimeZone.getDefault()

    @After
    fun restore() {
        TimeZone.setDefault(defaultZone)
    }

    @Test
    fun localAndUtcDifferByTheZoneOffsetWithDst() {
        // one of the two zones is always in daylight saving time while the other is not
        for (id in arrayOf("Europe/Berlin", "Australia/Sydney", "Asia/Kolkata")) {
            val zone = TimeZone.getTimeZone(id)
            TimeZone.setDefault(zone)
            // Offset at the current moment; the March 5 conversions below are expected to use this
            // same offset, not the one in force on that date.
            val offsetMs = zone.getOffset(System.currentTimeMillis())
            // Hours as a float, e.g. Kolkata's 19,800,000 ms gives 5.5.
            assertEquals(id, offsetMs / 3600000f, TimeUtils.getTimezoneOffsetHours(), 0.0001f)
            val utc = TimeUtils.makeTime(2024, 3, 5, 12, 0)
            val local = TimeUtils.utcToLocal(utc)
            assertEquals(id, offsetMs.toLong(), local - utc)
            assertEquals(id, utc, TimeUtils.toUtc(local))
            // The given hours are subtracted: passing one hour more than the zone's offset gives a
            // result one hour before utc, e.g. 6.5 for Kolkata.
            assertEquals(id, utc - 3600000L, TimeUtils.localTimeToUtc(local, offsetMs / 3600000f + 1))
        }
    }

    @Test
    fun startOfDayTruncatesToMidnight() {
        // 23:59:59 drops to midnight, midnight stays put and 0 stays 0.
        assertEquals(TimeUtils.makeTime(2024, 3, 5), TimeUtils.startOfDay(TimeUtils.makeTime(2024, 3, 5, 23, 59, 59)))
        assertEquals(TimeUtils.makeTime(2024, 3, 5), TimeUtils.startOfDay(TimeUtils.makeTime(2024, 3, 5)))
        assertEquals(0L, TimeUtils.startOfDay(0L))
    }

    @Test
    fun compareDatesOrdersByDayAndPutsUnsetLast() {
        val march5 = TimeUtils.makeTime(2024, 3, 5, 10)
        val march6 = TimeUtils.makeTime(2024, 3, 6, 1)
        val nextYear = TimeUtils.makeTime(2025, 3, 5, 1)
        // Results are -1, 0 or 1 by calendar day, so 10:00 and 23:00 on March 5 are equal; with
        // false the year is ignored, and March 5 of 2024 and 2025 compare equal.
        assertEquals(-1, TimeUtils.compareDates(march5, march6, true))
        assertEquals(1, TimeUtils.compareDates(march6, march5, true))
        assertEquals(0, TimeUtils.compareDates(march5, TimeUtils.makeTime(2024, 3, 5, 23), true))
        assertEquals(-1, TimeUtils.compareDates(march5, nextYear, true))
        assertEquals(0, TimeUtils.compareDates(march5, nextYear, false))
        // 0 counts as unset and sorts after any set date; two unset dates are equal.
        assertEquals(1, TimeUtils.compareDates(0L, march5, true))
        assertEquals(-1, TimeUtils.compareDates(march5, 0L, true))
        assertEquals(0, TimeUtils.compareDates(0L, 0L, true))
        val sorted = listOf(0L, march6, nextYear, march5).sortedWith { l, r -> TimeUtils.compareDates(l, r, true) }
        assertEquals(listOf(march5, march6, nextYear, 0L), sorted)
    }

    @Test
    fun isoDateTimeFormatsAndParses() {
        val time = TimeUtils.parseDateTimeToMillis("2024-03-05T07:08:09Z")
        assertEquals(TimeUtils.makeTime(2024, 3, 5, 7, 8, 9), time)
        assertEquals("2024-03-05T07:08:09", TimeUtils.formatIsoDateTime(time))
        assertEquals("2024-03-05", TimeUtils.formatDateOnly(time))
        assertEquals("07:08", TimeUtils.formatHourMinute(time))
        // Single-digit month, day and hour parse too, and missing seconds become 00.
        assertEquals("2024-03-05T07:08:00", TimeUtils.formatIsoDateTime(TimeUtils.parseDateTimeToMillis("2024-3-5T7:08")))
        // The date is found inside surrounding text, and the time of day is dropped.
        assertEquals(TimeUtils.makeTime(2024, 3, 5), TimeUtils.parseDateToMillis("at 2024-03-05T07:08"))
        // 0 stands for no time in both directions: empty text parses to it, and it formats to
        // null.
        assertEquals(0L, TimeUtils.parseDateTimeToMillis(""))
        assertEquals(null, TimeUtils.formatIsoDateTime(0L))
    }

    @Test
    fun parsingTextWithoutADateFails() {
        // Text without a numeric date makes parseDateToMillis throw IllegalArgumentException.
        val failure = runCatching { TimeUtils.parseDateToMillis("5 March") }.exceptionOrNull()
        assertTrue(failure is IllegalArgumentException)
    }
}
