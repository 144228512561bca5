package action

import script.ActionEvent

/**
 * Runs [child] as the script's sub-script; completes when the child finishes, cancelled if the
 * child was.
 */
class ScriptCommand(val child: ActionEvent, private val callback: ((Action) -> Unit)? = null) : Action() {
    override fun start() {
        // A child that has already run is reset, so the same command can be queued again.
        if (child.isFinished || child.isCancelled) child.reset()
        child.onFinish.add { finished ->
            if (finished === child && !isFinished) {
                // Set before complete, so the queue and finish listeners see the command as
                // cancelled.
                if (child.isCancelled) isCancelled = true
                callback?.invoke(this)
                complete()
            }
        }
        script.runSubScript(child)
    }

    override fun doFinish() {
        // Cancelling or completing the command early stops a child that is still running.
        if (child.isRunning) child.cancel()
    }

    override fun describe(): String = "script($child)"
}
