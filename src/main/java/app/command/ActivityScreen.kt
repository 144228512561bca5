package app.command

import script.ActionEvent

/** Run where the actor stands at the screen's exit: the actor leaves the screen (its exit is heard, so its script ends). */
class ActivityScreen : ActionEvent() {
    override fun doStart() {
        // The exit is reported before finish, while the script still runs.
        actor.exited()
        finish()
    }
}
