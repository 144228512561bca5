package location

import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper

/**
 * A location's current weather, as the weather server sends it:
 * {"current": {"temperature": 7.5, "sky": "overcast", "precipitation": "rain", "night": false}},
 * or {"current": {"error": "..."}} when the location has no current observation.
 */
class Weather(json: JsonObject?) {
    /**
     * Only the "temperature" field is read; nothing here converts units.
     */
    val temperature = Temperature(JsonHelper.getFloat(current(json), "temperature"))
    /**
     * A missing sky or precipitation reads as clear or none, so these are never null.
     */
    val sky: String = JsonHelper.getString(current(json), "sky") ?: SKY_CLEAR
    val precipitation: String = JsonHelper.getString(current(json), "precipitation") ?: PRECIPITATION_NONE
    val isNight: Boolean = JsonHelper.getBoolean(current(json), "night", false)
    val error: String? = JsonHelper.getString(current(json), "error")

    /**
     * True for the error form, where sky, precipitation and night keep their defaults.
     */
    fun hasError(): Boolean {
        return error != null
    }

    class Temperature(private val celsius: Float) {
        fun value(): Float {
            return celsius
        }
    }

    companion object {
        const val SKY_CLEAR = "clear"
        const val PRECIPITATION_NONE = "none"

        private fun current(json: JsonObject?): JsonObject? {
            return JsonHelper.getObject(json, "current")
        }
    }
}
