/*
 * Parses a radar image's time data: the updated string, the list of available time strings, and
 * current, an index into that list that getCurrent resolves.
 */
package yo.lib.mp.model.radar

import json.JsonParser
import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class TimesData {
    lateinit var updated: String
    /**
     * -1 means no entry is selected, and getCurrent turns it into null.
     */
    @JvmField
    var current: Int = -1
    lateinit var available: MutableList<String>

    companion object {
        fun parseJson(json: JsonElement): TimesData? {
            val updated = JsonHelper.getString(json, "updated") ?: return null

            // With three available entries, current 0 to 2 selects one, while a missing key or 3
            // gives null from getCurrent.
            val current = JsonHelper.getIntOrDefault(json, "current", -1)

            // A missing available array rejects the whole object, as a missing updated does; each
            // element is stored as its primitive's string content.
            val availableElements = JsonHelper.getArray(json, "available") ?: return null
            val available: MutableList<String> = ArrayList()
            for (e in availableElements) {
                available.add(JsonParser.toPrimitive(e).content)
            }

            val timesData = TimesData()
            timesData.updated = updated
            timesData.current = current
            timesData.available = available

            return timesData
        }
    }

    /**
     * @return the entry of [available] at [current], or null when [current] is out of range
     */
    fun getCurrent(): String? {
        val size = available.size
        return if (current < 0 || current >= size) {
            null
        } else available[current]
    }
}
