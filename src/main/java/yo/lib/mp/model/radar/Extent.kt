/*
 * Holds a latitude/longitude box and a zoom range, filled by parseJson from the minLat, maxLat,
 * minLon, maxLon, minZoom and maxZoom keys of one JSON object; ImageData uses it as an image's
 * extent.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class Extent {
    @JvmField
    var minLat = 0.0
    @JvmField
    var maxLat = 0.0
    @JvmField
    var minLon = 0.0
    @JvmField
    var maxLon = 0.0
    @JvmField
    var minZoom = 0
    @JvmField
    var maxZoom = 0

    companion object {
        fun parseJson(json: JsonElement): Extent {
            val minLat = JsonHelper.getDouble(json, "minLat")
            val maxLat = JsonHelper.getDouble(json, "maxLat")
            val minLon = JsonHelper.getDouble(json, "minLon")
            val maxLon = JsonHelper.getDouble(json, "maxLon")
            // The zoom keys are optional and fall back to 0, while the four coordinates are read
            // with getDouble and no default.
            val minZoom = JsonHelper.getIntOrDefault(json, "minZoom", 0)
            val maxZoom = JsonHelper.getIntOrDefault(json, "maxZoom", 0)
            val extent = Extent()
            extent.minLat = minLat
            extent.maxLat = maxLat
            extent.minLon = minLon
            extent.maxLon = maxLon
            extent.minZoom = minZoom
            extent.maxZoom = maxZoom
            return extent
        }
    }
}
