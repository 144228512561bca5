package app.village.cow

import action.Animation
import creature.ScriptBase

/** A script of the cow, which it reaches as [cow]. */
open class CowScript : ScriptBase("cow") {
    val cow: CowActor
        get() = arenaActor as CowActor

    /** The cow comes down from the UFO first. */
    fun setFromUfo(value: Boolean) {
        // Queued at once, so call this before anything else is added for the cow to land first.
        if (value) add(Animation("scene/abduction/release"))
    }
}
