package app.command

import action.Action

/**
 * Finishes the script at once.
 */
class FinishCommand : Action() {
    override fun start() {
        // Marked complete first, so it is done before the script finishes.
        complete()
        script.finish()
    }

    override fun describe(): String = "finish"
}
