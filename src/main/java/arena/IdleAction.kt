package arena

import action.Action

/**
 * The last command of a running script: while it waits, the script thinks each tick (through the
 * injected AI when there is one). It completes once thinking has queued new commands after it, or
 * once a finish is requested.
 */
class IdleAction : Action() {
    override fun start() {
        think()
    }

    override fun update(dt: Float) {
        super.update(dt)
        think()
    }

    private fun think() {
        if (isFinished) return
        val ai = script.getAiFunc()
        if (ai != null) {
            ai(script)
        } else {
            script.think()
        }
        val queue = script.getCommandQueue()
        // A finish request ends the idle too, so the script finishes once its queue has run empty.
        if (!isFinished && ((queue.pendingCommands + queue.deferredCommands).any { !it.isCancelled } || queue.finishRequest.isSet)) {
            complete()
        }
    }

    override fun describe(): String = "idle"
}
