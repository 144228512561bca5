package app.command

import action.Action

/** Stops the actor's clip on track 0, so it stands. */
class StopAction : Action() {
    override fun onStart() {
        // Only track 0 stops; other tracks keep what they play.
        script.getScriptHelper().stop(0)
        complete()
    }
}
