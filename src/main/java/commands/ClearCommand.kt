package commands

import action.Action

/**
 * Cancels and drops every command queued after it.
 */
class ClearCommand : Action() {
    override fun start() {
        val queue = script.getCommandQueue()
        val dropped = queue.pendingCommands.toList()
        queue.pendingCommands.clear()
        for (cmd in dropped) {
            cmd.cancel()
        }
        complete()
    }

    override fun describe(): String = "clear"
}
