package app.command

import action.Action

/** Puts the actor back as it was before the scene (its state and tracks reset). */
class ResetAction : Action() {
    override fun start() {
        // Completes within start, so it takes no tick of script time.
        script.arenaActor.reset()
        complete()
    }
}
