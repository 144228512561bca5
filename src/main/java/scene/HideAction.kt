package scene

import action.Action

/** Hides the script's actor (gone into the house or behind a prop); ends at once. */
class HideAction : Action() {
    override fun onStart() {
        script.actor.isVisible = false
        complete()
    }
}

/** Shows the script's actor again; ends at once. */
class ShowAction : Action() {
    override fun onStart() {
        script.actor.isVisible = true
        complete()
    }
}
