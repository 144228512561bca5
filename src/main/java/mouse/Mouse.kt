package mouse

import critter.CreatureActor

/** A mouse of the [area]. */
class Mouse(val area: MouseArea) : CreatureActor(area.arena, "mouse") {
    init {
        // Set in init, so every mouse starts at this scale.
        baseScale = 0.4f
    }
}
