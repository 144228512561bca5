/*
 * Holds the depth parameters of a landscape view: near, far and horizon distances, the horizon
 * start depth and the horizon graph shift. Every field starts at its companion default and can be
 * changed only by readJson.
 */
package yo.lib.mp.model.landscape

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class DepthInfo {
    var horizonMeters = HORIZON_METERS
        private set
    var horizonStartDepth = HORIZON_START_DEPTH
        private set
    var nearMeters = NEAR_METERS
        private set
    var farMeters = FAR_METERS
        private set
    var horizonGraphShiftX = HORIZON_GRAPH_SHIFT_X
        private set

    /**
     * Each key is read on its own and paired with its companion default, so one call overwrites
     * all five fields, including any values read earlier.
     */
    fun readJson(json: JsonElement) {
        nearMeters = JsonHelper.getFloatOrDefault(json, "nearMeters", NEAR_METERS)
        farMeters = JsonHelper.getFloatOrDefault(json, "farMeters", FAR_METERS)
        horizonMeters = JsonHelper.getFloatOrDefault(json, "horizonMeters", HORIZON_METERS)
        horizonStartDepth = JsonHelper.getFloatOrDefault(json, "horizonStartDepth", HORIZON_START_DEPTH)
        horizonGraphShiftX = JsonHelper.getFloatOrDefault(json, "horizonGraphShiftX", HORIZON_GRAPH_SHIFT_X)
    }

    companion object {
        private const val NEAR_METERS: Float = 300f
        private const val FAR_METERS: Float = 1500f
        private const val HORIZON_METERS: Float = 0f
        private const val HORIZON_START_DEPTH: Float = 1f
        private const val HORIZON_GRAPH_SHIFT_X: Float = 5000f
    }
}
