package app.command

import action.Action

/** Turns the actor to face forward. */
class FaceForwardCommand : Action() {
    override fun onStart() {
        // Completes within start, so it takes no tick of script time.
        script.direction3 = geom.Direction.FORWARD
        complete()
    }
}
