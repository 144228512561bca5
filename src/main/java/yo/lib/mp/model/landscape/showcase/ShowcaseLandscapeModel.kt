/*
 * Parses one landscape entry of a server group: id, name, version, premium flag, water flag,
 * download count and the ids of its views.
 */
package yo.lib.mp.model.landscape.showcase

import json.JsonParser
import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class ShowcaseLandscapeModel {
    @JvmField
    var id = 0
    var name: String? = null
    var version = 0
    /**
     * Null means the JSON had no isPremium key, which is kept separate from an explicit false.
     */
    var isPremium: Boolean? = null
    var isWithWater = false
    var downloads: Long = 0
    var views: Array<String> = arrayOf()

    /**
     * Does a linear scan with exact string equality against the parsed view ids.
     */
    fun hasView(viewId: String): Boolean {
        return views.contains(viewId)
    }

    companion object {
        fun fromJson(json: JsonElement): ShowcaseLandscapeModel {
            val id = JsonHelper.getIntOrDefault(json, "id", 0)
            val name = JsonHelper.getString(json, "name")
            val version = JsonHelper.getIntOrDefault(json, "version", 0)
            // The key is checked first, so an absent key yields null instead of the false default.
            val isPremium = if (JsonHelper.hasKey(json, "isPremium")) JsonHelper.getBoolean(json, "isPremium", false) else null
            val isWithWater = JsonHelper.getBoolean(json, "isWithWater", false)
            val downloads = JsonHelper.getLongOrDefault(json, "downloads", 0L)
            // Each array element is read as a JSON primitive and its content is taken as the view
            // id. A missing array gives no views, and the list becomes an Array for the field.
            val views = JsonHelper.getArray(json, "views")?.map { JsonParser.asPrimitive(it).content } ?: emptyList()
            return ShowcaseLandscapeModel().apply {
                this.id = id
                this.name = name
                this.version = version
                this.isPremium = isPremium
                this.isWithWater = isWithWater
                this.downloads = downloads
                this.views = views.toTypedArray()
            }
        }
    }
}
