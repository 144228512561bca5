package arena

import action.Action

/** A command that never completes by itself: it ends only when cancelled, or when its script is finished from outside. */
class WaitActivity : Action() {
    /**
     * Only the label shown for it; it adds no start or update of its own.
     */
    override fun describe(): String = "wait"
}
