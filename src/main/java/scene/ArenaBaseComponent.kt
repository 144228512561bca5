package scene

import landscape.Projector

/** A landscape part that works in the landscape's world: its projector and width. */
open class ArenaBaseComponent : LandscapeBase() {
    /**
     * Both throw while the part is not attached to a landscape.
     */
    val projector: Projector get() = requireLandscape().projector

    fun worldWidth(): Float = requireLandscape().worldWidth()
}
