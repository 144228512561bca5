package creature

import app.command.BubbleActivity
import arena.ArenaScript

/** A script of a walking actor that is no animal activity: its walks turn by its own step. */
abstract class AnimalScript(id: String) : ArenaScript(id) {
    /** Turns the actor to the side [leg] as a step of its walk. */
    inner class WalkStep(leg: Int) : BubbleActivity() {
        init {
            setDirection(leg)
        }
    }
}
