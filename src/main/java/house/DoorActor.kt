package house

import geom.Vector2

/** A door standing on a house-scene track, opened and closed by its two animations. */
class DoorActor(val track: Track, val name: String) {
    var openAnimName = "open"
    var closeAnimName = "close"
    var zIndex = 0
    /**
     * The leaf's draw order and turn are kept apart from the door's own zIndex.
     */
    val shape = Shape()
    var position = Vector2()
        private set

    fun setPosition(p: Vector2) {
        // Copied, so later changes to p do not move the door.
        position = Vector2(p)
    }

    /** The door leaf: its draw order and its turn in degrees. */
    class Shape {
        var zIndex = 0
        var angle = 0f
    }
}
