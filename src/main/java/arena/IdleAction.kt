package arena

import action.Action

/**
 * The last command of a running script: while it waits, the script thinks each tick (through the
 * injected AI when there is one). It completes once thinking has queued new commands after it.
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
        if (!isFinished && (queue.pendingCommands + queue.deferredCommands).any { !it.isCancelled }) {
            complete()
        }
    }

    override fun describe(): String = "idle"
}
