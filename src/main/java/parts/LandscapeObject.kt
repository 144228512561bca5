package parts

import scene.LandscapeBase

/** A piece of the landscape's art (the clip [name] of its parent's container) at the depth [distance]. */
open class LandscapeObject(name: String, distance: Float) : LandscapeBase(name) {
    /** Lies flat on the ground, under whatever stands on it. */
    @JvmField
    var isFlat = false

    /** Seen through the piece drawn over it (the pond's bottom under its water). */
    var isUnderlay = false

    init {
        // The distance is set at construction, before the object is attached.
        setDistance(distance)
    }
}
