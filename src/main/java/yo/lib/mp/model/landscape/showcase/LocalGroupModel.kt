/*
 * Holds per-group state kept only on the device, namely the new and notified flags and a
 * timestamp, and round-trips it through a flat JSON object.
 */
package yo.lib.mp.model.landscape.showcase

import json.JsonParser
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper

class LocalGroupModel {
    @JvmField
    var isNew: Boolean = false
    var timestamp: Long = 0
    @JvmField
    var isNotified: Boolean = true

    /**
     * Writes the same three keys that fromJson reads, so toJson followed by fromJson gives back
     * equal field values.
     */
    fun toJson(): JsonElement {
        val map = LinkedHashMap<String, JsonElement>()
        map["isNew"] = JsonParser.booleanToJson(isNew)
        map["isNotified"] = JsonParser.booleanToJson(isNotified)
        map["timestamp"] = JsonParser.numberToJson(timestamp)
        return JsonObject(map)
    }

    companion object {
        fun fromJson(json: JsonElement): LocalGroupModel {
            val isNew = JsonHelper.getBoolean(json, "isNew", false)
            // fromJson passes the same defaults as the field initializers (false, true, 0), so
            // stored JSON without a key matches a fresh instance for that field.
            val isNotified = JsonHelper.getBoolean(json, "isNotified", true)
            val timestamp = JsonHelper.getLongOrDefault(json, "timestamp", 0L)
            return LocalGroupModel().apply {
                this.isNew = isNew
                this.isNotified = isNotified
                this.timestamp = timestamp
            }
        }
    }
}
