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
        // Thinking may already have finished it, since think() completes idles once a finish is
        // requested.
        if (isFinished) return
        // Commands queued after it (by the command before it) run first, unthought of.
        if (!hasNext()) {
            // An injected AI takes the place of the script's own thinking.
            val ai = script.getAiFunc()
            if (ai != null) {
                ai(script)
            } else {
                script.think()
            }
        }
        // Completes only when thinking queued something not cancelled; otherwise it waits and
        // thinks again next tick.
        if (!isFinished && hasNext()) {
            complete()
        }
    }

    private fun hasNext(): Boolean {
        val queue = script.getCommandQueue()
        return (queue.pendingCommands + queue.deferredCommands).any { !it.isCancelled }
    }

    override fun describe(): String = "idle"
}
