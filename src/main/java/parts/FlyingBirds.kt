package parts

import scene.LandscapeBase

/**
 * Birds of the [kind] (crows) flying across the sky at [altitude] over the [layer] layer, at
 * [speed] units a second.
 */
class FlyingBirds(val altitude: Float, name: String, val layer: String) : LandscapeBase(name) {
    @JvmField
    var kind = "crow"
    var speed = 0f
}
