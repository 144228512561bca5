/*
 * Parses one radar image's description into ImageData by combining its title with a TimesData and
 * an Extent read from the nested times and extent objects; any missing piece yields null rather
 * than a partly filled object.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class ImageData {
    @JvmField
    var id = 0
    lateinit var title: String
    lateinit var times: TimesData
    lateinit var extent: Extent

    companion object {
        fun parseJson(json: JsonElement): ImageData? {
            // id is optional and becomes 0 when absent.
            val id = JsonHelper.getIntOrDefault(json, "id", 0)

            val title = JsonHelper.getString(json, "title") ?: return null

            val timesElement = JsonHelper.navigate(json, "times") ?: return null
            val times = TimesData.parseJson(timesElement) ?: return null

            val extentElement = JsonHelper.navigate(json, "extent") ?: return null
            // Extent.parseJson never returns null, so only an absent extent key rejects here.
            val extent = Extent.parseJson(extentElement)

            val imageData = ImageData()
            imageData.id = id
            imageData.title = title
            imageData.times = times
            imageData.extent = extent
            return imageData
        }

    }
}
