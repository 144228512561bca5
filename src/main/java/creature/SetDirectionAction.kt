package creature

import arena.ArenaActor
import script.ActionEvent

/** Sets the heading sector ([angle8]) the actor moves in, then finishes. */
class SetDirectionAction(private val angle8: Int) : ActionEvent() {
    override fun doStart() {
        (actor as ArenaActor).currentAngle = angle8
        finish()
    }
}
