/*
 * Runs work on another ThreadController while this task's own lifecycle stays on its own
 * controller. The work is a Runnable-style Action, a child built by a TaskBuilder, or an existing
 * child task. Starting posts startTarget to the target controller. startTarget attaches handlers
 * to the child's signals, and each handler posts back to this task's controller. So child start,
 * progress, errors and finish are replayed here on the right thread. Error events keep the child's
 * event pending until this task's parents have answered, and then pass their consume, retry and
 * continue decisions back.
 */
package rs.core.task

import app.Action
import text.Formatter
import logging.ErrorLogger
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.thread.ThreadController

class ThreadSwitchTask : Task {
    private var switchProgressable = true
    /**
     * controller that the task should switch to
     */
    private var targetThreadController: rs.core.thread.ThreadController? = null
    private var targetTaskBuilder: rs.core.task.TaskBuilder? = null
    /**
     * null for tasks driven by task builders <br></br>
     * NOT null for tasks driven by runnables.
     */
    private var runnable: Action? = null
    /**
     * The handlers are kept in fields so that detachListeners can remove the same references it
     * attached.
     */
    private val startHandler: (TaskEvent) -> Unit = { onStartEvent(it) }
    private val progressListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            val e = value as TaskEvent
            // This runs on the child's thread. When this task's controller is shut down, the
            // progress is dropped.
            if (this@ThreadSwitchTask.getThreadController().isShutdown()) return
            this@ThreadSwitchTask.getThreadController().postLambda {
                // The task may have finished between posting and running, so late progress is
                // ignored.
                if (!this@ThreadSwitchTask.isRunning()) return@postLambda
                this@ThreadSwitchTask.progress(e.units, e.totalUnits)
            }
        }
    }
    private val errorHandler: (TaskEvent) -> Unit = { onRetry(it) }
    private val finishHandler: (TaskEvent) -> Unit = { onFinishEvent(it) }
    /**
     * holds an async task to execute on a given thread controller
     */
    private var target: Task? = null

    /**
     * With a builder, the child is created lazily on the target thread inside startTarget.
     */
    constructor(targetThreadController: rs.core.thread.ThreadController, targetTaskBuilder: rs.core.task.TaskBuilder) : super() {
        this.targetThreadController = targetThreadController
        this.targetTaskBuilder = targetTaskBuilder
    }

    /**
     * With a runnable, no child task exists. The action runs on the target thread, then this task
     * completes.
     */
    constructor(targetThreadController: rs.core.thread.ThreadController, runnable: Action) : super() {
        this.targetThreadController = targetThreadController
        this.runnable = runnable
    }

    constructor(target: Task, name: String) : this(target) {
        this.name = name
    }

    /**
     * The target controller is taken from the existing child, so a child without one is rejected.
     */
    constructor(target: Task) : super() {
        this.target = target
        this.targetThreadController = target.threadController
        if (this.targetThreadController == null) throw IllegalStateException("targetThreadController is null")
    }

    /**
     * despite child errors are handled by the host task, we send it out to notify parent task
     * @param eventArg
     */
    private fun raiseErrorEvent(eventArg: TaskEvent) {
        // This is a fresh event owned by this task, so parents see this task as the target and not
        // the child.
        val errorEvent = TaskEvent(TaskEvent.errorEventName)
        errorEvent.target = this
        val child = checkNotNull(this.target)
        setError(child.getError())
        this.errorEvent = errorEvent
        val event = eventArg
        // Runs after the parents finish dispatching. It goes back to the child's thread to copy
        // the consumed flag and to release the count added in onRetry. That lets the child's own
        // error event complete.
        errorEvent.completionAction = Action {
            // The flag is read here, before posting, so the value carried over is the one present
            // when dispatch completed.
            val isConsumed = errorEvent.isConsumed
            child.getThreadController().postLambda {
                if (isConsumed) {
                    // mark parent event as "consumed"
                    event.markConsumed()
                }
                event.releasePendingAsyncResponse()
            }
        }
        // Forwards the parents' decision to the child's original listener on the child's thread.
        // On retry, this task's copied error is cleared first. If the child's event has no
        // listener, checkNotNull throws.
        errorEvent.listener = object : TaskEvent.CompletionListener {
            override fun onComplete(isRetry: Boolean, isContinue: Boolean) {
                if (isRetry) this@ThreadSwitchTask.setError(null)
                child.getThreadController().postLambda { checkNotNull(event.listener).onComplete(isRetry, isContinue) }
            }

        }
        this.onErrorSignal.fire(errorEvent)
    }

    fun setSwitchProgressable(value: Boolean) {
        switchProgressable = value
    }

    override fun doCancel() {
        // Runnable tasks, and builder tasks whose child is not yet built, have no child to cancel.
        val target = this.target ?: return
        // The child belongs to the target controller, so cancellation is posted there.
        // cancelChildTask skips a child that is no longer running.
        checkNotNull(this.targetThreadController).postLambda { this@ThreadSwitchTask.cancelChildTask(target) }
    }

    override fun doFinish(e: TaskEvent) {
        // Posting defers detaching so signals already queued for this dispatch still reach the
        // handlers.
        checkNotNull(this.targetThreadController).postLambda { this@ThreadSwitchTask.detachListeners() }
    }

    override fun doStart() {
        if (this.isFinished) throw IllegalStateException("Already finished")
        if (this.targetThreadController == null) {
            ErrorLogger.put("running", this.isRunning())
            ErrorLogger.put("finished", this.isFinished)
            ErrorLogger.put("name", name)
            throw IllegalStateException("targetThreadController is null")
        }
        // All child setup happens on the target thread.
        this.targetThreadController!!.postLambda { this@ThreadSwitchTask.startTarget() }
    }

    override fun toString(): String {
        var s = "ThreadSwitchTask, name=" + this.name
        s += Formatter.indent("\n\ttarget=" + this.target)
        return s
    }

    private fun onStartEvent(event: TaskEvent) {
        if (getThreadController().isShutdown()) return
        // The child started on its own, so this task is started on its own thread unless it
        // already finished or is running.
        getThreadController().postLambda { this@ThreadSwitchTask.startIfNotFinished() }
    }

    private fun startIfNotFinished() {
        if (this.isFinished) return
        if (!this.isRunning()) this.start()
    }

    private fun onFinishEvent(event: TaskEvent) {
        if (getThreadController().isShutdown()) return
        getThreadController().postLambda { this@ThreadSwitchTask.finishTask() }
    }

    /**
     * Precedence is a cancelled child, then a child error, then success. The isRunning guard makes
     * repeated finish signals harmless.
     */
    private fun finishTask() {
        if (!this.isRunning()) return
        val target = checkNotNull(this.target)
        if (target.isCancelled) {
            cancel()
            return
        }
        val childError = target.getError()
        if (childError != null) {
            errorFinish(childError)
            return
        }
        this.done()
    }

    fun getChildTask(): Task? {
        return this.target
    }

    private fun cancelChildTask(childTask: Task) {
        if (!childTask.isRunning()) return
        childTask.cancel()
    }

    private fun detachListeners() {
        val target = this.target
        if (target != null) {
            target.onStartSignal.removeListener(startHandler)
            target.onProgressSignal.removeListener(progressListener)
            target.onErrorSignal.removeListener(errorHandler)
            target.onFinishSignal.removeListener(finishHandler)
        }
    }

    private fun startTarget() {
        // The target controller is not checked here. If this task's own controller is shut down,
        // it cancels.
        if (getThreadController().isShutdown()) {
            cancel()
            return
        }
        if (this.isCancelled) return
        // The action runs synchronously on the target thread. Completion is posted back to this
        // task's controller.
        if (this.runnable != null) {
            runnable!!.run()
            getThreadController().postLambda { this@ThreadSwitchTask.finishOnRunnable() }
            return
        }
        if (this.targetTaskBuilder != null) {
            // A builder child is built only once, so starting after it was built throws.
            if (this.target != null) {
                throw IllegalStateException("target is not null")
            }
            this.target = targetTaskBuilder!!.build()
        }
        val child = this.target
        if (child == null) {
            throw NullPointerException("target is null")
        }
        // An already-finished child will send no further signals, so its final state is read
        // directly.
        if (child.isFinished) {
            getThreadController().postLambda { this@ThreadSwitchTask.finishWithChild(child) }
            return
        }
        // Listeners are attached before start so the child's start and early events are not
        // missed. A child that is already running is adopted and not restarted.
        child.onStartSignal.addListener(startHandler)
        child.onProgressSignal.addListener(progressListener)
        child.onErrorSignal.addListener(errorHandler)
        child.onFinishSignal.addListener(finishHandler)
        if (!child.isRunning()) {
            child.start()
        }
    }

    private fun finishOnRunnable() {
        if (!this.isRunning()) return
        this.done()
    }

    private fun finishWithChild(child: Task) {
        if (!this.isRunning()) return
        if (child.isCancelled) {
            this.cancel()
            return
        }
        val childError = child.getError()
        if (childError != null) {
            errorFinish(childError)
            return
        }
        this.done()
    }

    private fun onRetry(event: TaskEvent) {
        if (getThreadController().isShutdown()) return
        // The count is raised so the child's error event does not run its completionAction when
        // its dispatch ends. It stays held until raiseErrorEvent's completionAction calls
        // releasePendingAsyncResponse on the child's thread. For example, the count goes 0→1 here
        // and back to 0 on release, which then runs the action.
        event.pendingAsyncResponseCount++
        getThreadController().postLambda { this@ThreadSwitchTask.raiseErrorEvent(event) }
    }
}
