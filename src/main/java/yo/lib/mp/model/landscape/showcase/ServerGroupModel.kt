/*
 * Builds one showcase group from server JSON: id, premium flag, title and its landscapes, each
 * parsed by ShowcaseLandscapeModel.fromJson in array order.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class ServerGroupModel {
    var id: Long = 0
    var isPremium: Boolean = false

    /**
     * The landscape group title text.
     */
    @JvmField
    var name: String = ""

    /**
     * List of landscapes in the group.
     */
    @JvmField
    var landscapes: List<ShowcaseLandscapeModel> = emptyList()

    companion object {
        fun fromJson(json: JsonElement): ServerGroupModel {
            // The default passed here is -1, not the field initializer's 0, so a parsed group
            // without an id gets a different value than a fresh instance.
            val id = JsonHelper.getLongOrDefault(json, "id", -1L)
            val isPremium = JsonHelper.getBoolean(json, "isPremium", false)
            val name = JsonHelper.getStringOrDefault(json, "name", "")
            val json1 = JsonHelper.getArray(json, "landscapes")
            val landscapes = ArrayList<ShowcaseLandscapeModel>()
            // When the landscapes array is missing, the group keeps an empty list rather than
            // failing.
            if (json1 != null) {
                for (element in json1) {
                    landscapes.add(ShowcaseLandscapeModel.fromJson(element))
                }
            }
            return ServerGroupModel().apply {
                this.id = id
                this.isPremium = isPremium
                this.name = name
                this.landscapes = landscapes
            }
        }
    }
}
