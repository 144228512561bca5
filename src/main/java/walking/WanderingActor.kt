package walking

import common.FloatRange
import scene.LandscapeBase

/** A far-off walker on the hills, who walks within the x range [Q] at a depth in [R]. */
class WanderingActor : LandscapeBase("wanderer") {
    @JvmField
    var Q = FloatRange(0f, 0f)

    @JvmField
    var R = FloatRange(0f, 0f)
}
