/*
 * Tests DebugWeatherUtil, which shifts the timestamps in weather JSON. For current weather, every
 * time is moved by the gap between the observation time and a new start, so the times keep their
 * offsets from it. For a forecast, every time is moved so that the data lands on the local day of
 * "now", which the test fixes with TimeUtils.setOverrideTime. The helpers write times as ISO
 * strings and read them back along a path with one dot at most, and tearDown resets the time
 * override for the other tests.
 */
package yo.lib.mp.model.debug

import app.localtime.TimeUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.json.JsonHelper

@RunWith(RobolectricTestRunner::class)
class DebugWeatherUtilTest {
    /**
     * One hour in milliseconds, the unit that TimeUtils.makeTime and parseDateTimeToMillis work
     * in.
     */
    private val hour = 3_600_000L

    @After
    fun tearDown() {
        TimeUtils.setOverrideTime(0L)
    }

    private fun time(t: Long) = JsonPrimitive(TimeUtils.formatIsoDateTime(t))

    private fun value(t: Long) = JsonObject(mapOf("value" to time(t)))

    /**
     * Only one level of nesting is handled: "updateTime.value" reads key value of object
     * updateTime, and a path without a dot reads a top-level key.
     */
    private fun read(json: JsonObject, path: String): Long {
        val parent = if ('.' in path) JsonHelper.getObject(json, path.substringBeforeLast('.')) else json
        return TimeUtils.parseDateTimeToMillis(JsonHelper.getString(parent, path.substringAfterLast('.')))
    }

    @Test
    fun currentTimesMoveWithTheNewStart() {
        val observed = TimeUtils.makeTime(2026, 11, 1, 6, 0)
        val json = JsonObject(mapOf(
            "observationTime" to value(observed),
            "downloadTime" to time(observed + hour / 4),
            "updateTime" to value(observed + hour / 2),
        ))
        // The observation moves from 06:00 to 09:00, so downloadTime goes from 06:15 to 09:15 and
        // updateTime.value from 06:30 to 09:30.
        val result = DebugWeatherUtil.adjustCurrentDomStartTime(json, observed + 3 * hour)
        assertEquals(observed + 3 * hour + hour / 4, read(result, "downloadTime"))
        assertEquals(observed + 3 * hour + hour / 2, read(result, "updateTime.value"))
    }

    @Test
    fun forecastStartsOnTheLocalDayOfNow() {
        val start = TimeUtils.makeTime(2026, 11, 1, 6, 0)
        TimeUtils.setOverrideTime(TimeUtils.makeTime(2026, 11, 12, 10, 0))
        val interval = { s: Long -> JsonObject(mapOf("start" to time(s), "finish" to time(s + 6 * hour))) }
        val json = JsonObject(mapOf(
            "downloadTime" to time(start),
            "updateTime" to value(start),
            "lastUpdateTime" to value(start),
            "nextUpdateTime" to value(start + hour),
            "intervals" to JsonObject(mapOf(
                "finish" to time(start + 12 * hour),
                "interval" to JsonArray(listOf(interval(start), interval(start + 6 * hour))),
            )),
        ))
        // at 3 hours east, now is Nov 12 13:00 there: the forecast moves by 11 days less 3 hours
        val delta = 11 * 24 * hour - 3 * hour
        // Every field checked here, the first interval's start, the second interval's finish,
        // intervals.finish and nextUpdateTime.value, moves by the same delta.
        val result = DebugWeatherUtil.adjustForecastDomStartTime(json, 3f)
        val intervals = JsonHelper.getArray(JsonHelper.getObject(result, "intervals"), "interval")!!
        assertEquals(start + delta, TimeUtils.parseDateTimeToMillis(JsonHelper.getString(intervals[0], "start")))
        assertEquals(start + 12 * hour + delta, TimeUtils.parseDateTimeToMillis(JsonHelper.getString(intervals[1], "finish")))
        assertEquals(start + 12 * hour + delta, read(result, "intervals.finish"))
        assertEquals(start + hour + delta, read(result, "nextUpdateTime.value"))
    }
}
