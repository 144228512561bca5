/*
 * Parses the images list of a radar capabilities response and looks up images by numeric id.
 */
package yo.lib.mp.model.radar

import rs.core.json.JsonHelper
import kotlinx.serialization.json.JsonElement

class CapabilitiesData {
    var images: List<ImageData>? = null
    /**
     * A linear scan that returns the first image whose id matches, or null when images is null or
     * no entry matches.
     */
    fun getImageData(imageId: Int): ImageData? {
        val images = images ?: return null
        for (imageData in images) {
            if (imageData.id == imageId) return imageData
        }
        return null
    }

    companion object {
        const val ID_GLOBAL_PRECIP_FORECAST = 1
        const val ID_EUROPE_RADAR_AND_PRECIP_FORECAST = 5
        const val ID_NORTH_AMERICA_RADAR_AND_PRECIP_FORECAST = 10
        const val ID_EASTERN_ASIA_RADAR_AND_EXTRAPOLATION = 20
        const val ID_AUSTRALIA_RADAR_AND_PRECIP_FORECAST = 21
        const val ID_GLOBAL_PRECIP_FORECAST_15MIN = 22

        fun parseJson(json: JsonElement): CapabilitiesData? {
            // Only a missing images array makes the result null. Entries that ImageData.parseJson
            // rejects are skipped, so an empty or fully rejected array yields an empty list.
            val imagesJson = JsonHelper.getArray(json, "images") ?: return null
            val imageList: MutableList<ImageData> = ArrayList()
            for (imageJson in imagesJson) {
                val imageData = ImageData.parseJson(imageJson)
                if (imageData != null) {
                    imageList.add(imageData)
                }
            }
            val result = CapabilitiesData()
            result.images = imageList
            return result
        }
    }
}
