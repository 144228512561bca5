/*
 * Wraps a function that runs once per resume through the controller's Deferrer. resume() enqueues
 * the invoker, and running it marks the action suspended again, so another resume() is needed.
 * schedule() runs a resumed action at once and removes its queued copy. State changes go through
 * the controller thread.
 */
package rs.core.thread

import app.AppContext

class ScheduledAction(private var function: () -> Unit, private val name: String, controller: ThreadController?) {

    private var suspended = true
    private val invoker: () -> Unit
    private var deferrer: Deferrer
    private var controller: ThreadController

    private fun runAction(action: ScheduledAction) {
        // suspend() runs inline here because runAction is already on the controller thread, so the
        // queued invoker is removed before the direct call.
        if (action.suspended) return
        action.suspend()
        action.invoker.invoke()
    }

    fun schedule() {
        controller.runOnThread { runAction(this) }
    }

    fun flush() {
    }

    private fun invokeFunction() {
        suspended = true
        function.invoke()
    }

    fun suspend() {
        controller.runOnThread { suspendOnThread(this) }
    }

    private fun suspendOnThread(action: ScheduledAction) {
        if (action.suspended) return
        action.suspended = true
        action.deferrer.remove(action.invoker)
    }

    fun resume() {
        controller.runOnThread { resumeOnThread(this) }
    }

    private fun resumeOnThread(action: ScheduledAction) {
        if (!action.suspended) return
        action.suspended = false
        // A shut-down controller leaves the action marked resumed without queueing it.
        if (action.controller.isShutdown()) {
            return
        }
        action.deferrer.enqueue(action.invoker, action.name)
    }

    fun isSuspended(): Boolean {
        return suspended
    }

    init {
        this.invoker = { invokeFunction() }
        // Falls back to the current thread's controller, then to the main one.
        this.controller = controller ?: (AppContext.currentController()
            ?: AppContext.mainController())
        deferrer = this.controller.deferrer
    }

    constructor(validate: () -> Unit, name: String) : this(validate, name, null)

}
