package rs.lib.mp.gl.actor

import rs.core.event.Event

/** Something that happened to an actor: its direction changed, or it left the world. */
class Actor2dEvent(type: String, val actor: Actor) : Event(type) {
    companion object {
        /**
         * Listeners match on these strings, so changing them breaks that matching.
         */
        const val DIRECTION_CHANGE = "directionChange"
        const val EXIT = "exit"
    }
}
