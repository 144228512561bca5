/*
 * Stores settings for user weather reports: the report count, how long a report is kept, and
 * whether the report button is shown. The button flag is tri-state. Until JSON holds the key or
 * the setter runs, it counts as unset, it is not written, and the UI treats it as visible.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper
import yo.core.options.OptionsBase

object UserWeatherOptions: OptionsBase("userWeather") {

    var reportCount = 0L
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    /**
     * Number of milliseconds a user generated weather report is kept.
     */
    private const val KEEP_WEATHER_MS = 15L * 60 * 1000
    /**
     * The default is 15 * 60 * 1000 = 900000 ms, which is also used when JSON lacks the key.
     */
    var keepWeatherMs = KEEP_WEATHER_MS
        set(value) {
            invalidateOnChange(field, value)
            field = value
        }

    // Tells whether the value came from json or was set explicitly
    private var isReportButtonVisibleSet = false
    private var isReportButtonVisibleValue = false
    var isReportButtonVisible: Boolean
        get() = isReportButtonVisibleValue
        set(value) {
            // The first explicit set always marks the flag as set and invalidates, even when the
            // value matches the stored false.
            if (isReportButtonVisibleSet && isReportButtonVisibleValue == value) return
            isReportButtonVisibleSet = true
            isReportButtonVisibleValue = value
            invalidate()
        }

    override fun doReadJson(json: JsonObject?) {
        // Assigns the backing fields directly, so reading neither invalidates nor marks the flag
        // as set; a null json or a missing key leaves it unset.
        isReportButtonVisibleValue = JsonHelper.getBoolean(json, "showReportButton", false)
        isReportButtonVisibleSet = json!=null && json.containsKey("showReportButton")
        keepWeatherMs = JsonHelper.getLongOrDefault(json, "keepWeatherMs", KEEP_WEATHER_MS)
        reportCount = JsonHelper.getLongOrDefault(json, "reportCount", 0)
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        if (isReportButtonVisibleSet) {
            JsonHelper.putBoolean(parent, "showReportButton", isReportButtonVisibleValue)
        }
        JsonHelper.putLong(parent, "keepWeatherMs", keepWeatherMs)
        JsonHelper.putLong(parent, "reportCount", reportCount)
    }

    fun isReportButtonVisibleForUi(): Boolean {
        return if (isReportButtonVisibleSet) isReportButtonVisible else true
    }

}
