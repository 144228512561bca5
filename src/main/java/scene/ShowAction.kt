package scene

import action.Action

/** Shows the script's actor again; ends at once. */
class ShowAction : Action() {
    override fun onStart() {
        script.actor.isVisible = true
        // Completes inside onStart, so the action takes no frame of its own.
        complete()
    }
}
