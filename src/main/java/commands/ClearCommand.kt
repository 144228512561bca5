package commands

import action.Action

/**
 * Clears the way for what is queued after it: every other command still running (a looping clip,
 * a wait) is cancelled, so the next queued command plays at once.
 */
class ClearCommand : Action() {
    override fun start() {
        val queue = script.getCommandQueue()
        // A copy of the list, so cancelling a command cannot change the list while it is walked.
        for (cmd in queue.activeCommands.toList()) {
            if (cmd !== this) cmd.cancel()
        }
        // It completes itself last, once the others are cancelled.
        complete()
    }

    override fun describe(): String = "clear"
}

