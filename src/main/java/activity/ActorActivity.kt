package activity

import action.Action
import arena.ArenaScript

/** Waits while [other] (another actor's script, e.g. the UFO's) still runs. */
class ActorActivity(private val other: ArenaScript) : Action() {
    override fun update(dt: Float) {
        super.update(dt)
        // Only checked on ticks, so at least one update runs even if the other script has already
        // ended.
        if (!other.isRunning) complete()
    }

    override fun describe(): String = "await(${other.id})"
}
