/*
 * Shifts the timestamps in weather JSON so that saved current and forecast data line up with a
 * chosen point in time. Both functions copy the input into mutable maps, parse each ISO time with
 * TimeUtils, add one common delta in milliseconds, format it back, and return a new JsonObject.
 * Required sub-objects are fetched through checkNotNull, so a missing one throws
 * IllegalStateException.
 */
package yo.lib.mp.model.debug

import app.localtime.TimeUtils
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper

/**
 * Hacky functions that shift a point in time.
 */
object DebugWeatherUtil {

    /**
     * The delta is newStartTime minus the parsed observationTime value. observationTime is set to
     * newStartTime exactly, and downloadTime and updateTime move by the same delta. Example:
     * observation at 10:00 and newStartTime 12:00 give a delta of 2 h, so a downloadTime of 09:55
     * becomes 11:55. Other keys are copied unchanged.
     */
    @JvmStatic
    fun adjustCurrentDomStartTime(json: JsonObject, newStartTime: Long): JsonObject {
        val newJson = json.toMutableMap()
        val obsTimeDelta = newStartTime - TimeUtils.parseDateTimeToMillis(JsonHelper.getString(JsonHelper.getObject(json, "observationTime"), "value"))
        val newObservationTimeJson = checkNotNull(JsonHelper.getObject(json, "observationTime")).toMutableMap()
        JsonHelper.putString(newObservationTimeJson, "value", TimeUtils.formatIsoDateTime(newStartTime))
        newJson["observationTime"] = JsonObject(newObservationTimeJson)
        JsonHelper.putString(newJson, "downloadTime", TimeUtils.formatIsoDateTime(TimeUtils.parseDateTimeToMillis(JsonHelper.getString(json, "downloadTime")) + obsTimeDelta))
        val updateTime = TimeUtils.parseDateTimeToMillis(JsonHelper.getString(JsonHelper.getObject(json, "updateTime"), "value")) + obsTimeDelta
        val newUpdateTimeJson = checkNotNull(JsonHelper.getObject(json, "updateTime")).toMutableMap()
        JsonHelper.putString(newUpdateTimeJson, "value", TimeUtils.formatIsoDateTime(updateTime))
        newJson["updateTime"] = JsonObject(newUpdateTimeJson)
        return JsonObject(newJson)
    }

    /**
     * Moves the forecast by whole days so that its first interval's day becomes the day of
     * TimeUtils.getLocalTime(lst), then subtracts lst hours. Example: a day difference of two with
     * lst 3 gives 172800000 − 10800000 = 162000000 ms, a 45 h shift. That shift is applied to
     * every interval start and finish, the intervals finish, downloadTime, updateTime,
     * lastUpdateTime and nextUpdateTime.
     */
    @JvmStatic
    fun adjustForecastDomStartTime(json: JsonObject, lst: Float): JsonObject {
        val newJson = json.toMutableMap()
        val intervals = checkNotNull(JsonHelper.getObject(json, "intervals"))
        val newIntervals: MutableMap<String, JsonElement> = intervals.toMutableMap()
        newJson["intervals"] = JsonObject(newIntervals)

        val intervalJsons = checkNotNull(JsonHelper.getArray(intervals, "interval"))
        // Placeholder objects fill the array until the loop replaces each one at the same index.
        val newIntervalJsons = MutableList(intervalJsons.size) { JsonObject(mapOf()) }
        JsonHelper.putArray(newIntervals, "interval", JsonArray(newIntervalJsons))
        // The first interval sets the reference day; an empty interval array fails here.
        val interval0 = intervalJsons[0] as JsonObject
        var startTime0 = TimeUtils.parseDateTimeToMillis(JsonHelper.getString(interval0, "start"))

        val localTime = TimeUtils.getLocalTime(lst)
        val deltaDays = TimeUtils.startOfDay(localTime) - TimeUtils.startOfDay(startTime0)
        // lst is multiplied by milliseconds per hour, so it is taken as an hour offset; a
        // fractional value such as 5.5 gives 19800000 ms.
        val delta = deltaDays - (3600000L * lst).toLong()

        for ((index, intervalElement) in intervalJsons.withIndex()) {
            intervalElement as JsonObject
            val newStartTime = TimeUtils.parseDateTimeToMillis(JsonHelper.getString(intervalElement, "start")) + delta
            val newInterval = intervalElement.toMutableMap()
            JsonHelper.putString(newInterval, "start", TimeUtils.formatIsoDateTime(newStartTime))
            // Finish is optional per interval; an interval without it keeps only its shifted
            // start.
            JsonHelper.getString(intervalElement, "finish")?.let {
                JsonHelper.putString(newInterval, "finish", TimeUtils.formatIsoDateTime(TimeUtils.parseDateTimeToMillis(it) + delta))
            }
            newIntervalJsons[index] = JsonObject(newInterval)
        }

        JsonHelper.putString(newJson, "downloadTime", TimeUtils.formatIsoDateTime(TimeUtils.parseDateTimeToMillis(JsonHelper.getString(json, "downloadTime")) + delta))
        JsonHelper.putString(newIntervals, "finish", TimeUtils.formatIsoDateTime(TimeUtils.parseDateTimeToMillis(JsonHelper.getString(intervals, "finish")) + delta))

        val updateTime = TimeUtils.parseDateTimeToMillis(JsonHelper.getString(JsonHelper.getObject(json, "updateTime"), "value")) + delta
        val newUpdateTimeJson = checkNotNull(JsonHelper.getObject(json, "updateTime")).toMutableMap()
        JsonHelper.putString(newUpdateTimeJson, "value", TimeUtils.formatIsoDateTime(updateTime))
        newJson["updateTime"] = JsonObject(newUpdateTimeJson)

        val lastUpdateTime = TimeUtils.parseDateTimeToMillis(JsonHelper.getString(JsonHelper.getObject(json, "lastUpdateTime"), "value")) + delta
        val newLastUpdateTimeJson = checkNotNull(JsonHelper.getObject(json, "lastUpdateTime")).toMutableMap()
        JsonHelper.putString(newLastUpdateTimeJson, "value", TimeUtils.formatIsoDateTime(lastUpdateTime))
        newJson["lastUpdateTime"] = JsonObject(newLastUpdateTimeJson)

        val nextUpdateTime = TimeUtils.parseDateTimeToMillis(JsonHelper.getString(JsonHelper.getObject(json, "nextUpdateTime"), "value")) + delta
        val newNextUpdateTimeJson = checkNotNull(JsonHelper.getObject(json, "nextUpdateTime")).toMutableMap()
        JsonHelper.putString(newNextUpdateTimeJson, "value", TimeUtils.formatIsoDateTime(nextUpdateTime))
        newJson["nextUpdateTime"] = JsonObject(newNextUpdateTimeJson)

        return JsonObject(newJson)
    }
}
