package pig

import arena.BaseArena
import critter.CreatureActor
import spine.actor.SpineActor

/** The pig, shown by grandpa's scenes (out of the barn door, chased across the yard). */
class PigActor(arena: BaseArena) : CreatureActor(arena, "pig") {
    init {
        // loaded from the start: grandpa's door scene shows the pig at once
        load()
    }

    /** Called with the pig once its skeleton is loaded; setting it starts the load. */
    var onLoad: ((SpineActor) -> Unit)? = null
        set(value) {
            // Each non-null set queues one afterLoad, which calls whatever onLoad holds when
            // loading ends.
            field = value
            if (value != null) afterLoad { onLoad?.invoke(this) }
        }
}
