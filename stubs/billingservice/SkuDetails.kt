// Stand-in for the store billing library's product details (id, type, price, title) as JSON.
package billingservice

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper

class SkuDetails(val productId: String, val type: String?, val price: String?, val title: String?) {

    fun toJson(): JsonObject {
        val map = LinkedHashMap<String, JsonElement>()
        JsonHelper.putString(map, "productId", productId)
        JsonHelper.putString(map, "type", type)
        JsonHelper.putString(map, "price", price)
        JsonHelper.putString(map, "title", title)
        return JsonObject(map)
    }

    companion object {
        fun fromJson(json: JsonObject): SkuDetails? {
            val productId = JsonHelper.getString(json, "productId") ?: return null
            return SkuDetails(productId, JsonHelper.getString(json, "type"), JsonHelper.getString(json, "price"),
                JsonHelper.getString(json, "title"))
        }
    }
}
