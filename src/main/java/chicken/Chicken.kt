package chicken

import arena.BaseArena
import critter.CreatureActor

/** A chicken of the flock. */
class Chicken(arena: BaseArena, index: Int) : CreatureActor(arena, "chicken") {
    /** The nav node it is at or walking to. */
    var node = ChickenFlock.COOP_NODE

    init {
        // Numbered names keep the five chickens apart: chicken0 to chicken4.
        name = "chicken$index"
        baseScale = 0.5f
    }

    /** The nav node it is at or walking to; the flock is counted by it. */
    fun key(): Int = node
}
