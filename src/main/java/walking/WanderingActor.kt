package walking

import common.FloatRange
import scene.LandscapeBase

/** A far-off walker on the hills, who walks within the x range [xRange] at a depth in [depthRange]. */
class WanderingActor : LandscapeBase("wanderer") {
    @JvmField
    var xRange = FloatRange(0f, 0f)

    @JvmField
    var depthRange = FloatRange(0f, 0f)
}
