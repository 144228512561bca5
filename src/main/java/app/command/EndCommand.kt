package app.command

import action.Action

/**
 * Asks the script to finish once its queue has run empty; commands inserted after it still run.
 */
class EndCommand : Action() {
    override fun start() {
        // It only sets the flag and completes; the finish waits on the queue.
        script.getCommandQueue().finishRequest.set()
        complete()
    }

    override fun describe(): String = "end"
}
