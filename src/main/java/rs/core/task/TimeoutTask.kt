/*
 * Runs a child task against a deadline. doStart attaches listeners to the child, starts the child
 * if it is idle, then starts a Timer. If the child finishes first, its cancelled, error or success
 * state decides how this task ends. If the Timer fires first, this task ends with done and
 * timedOut is set. doFinish removes all listeners and cancels the child only when this task was
 * cancelled.
 */
package rs.core.task

import app.localtime.Timer
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.event.EventLoop

class TimeoutTask : Task {

    private val timerListener = object : EventListener<Timer> {
        // A timeout counts as success. Any error copied from the child is cleared, and
        // timeoutSignal fires before done so listeners see timedOut already true.
        override fun onEvent(value: Timer) {
            setError(null)
            errorEvent = null
            this@TimeoutTask.timedOut = true
            this@TimeoutTask.timeoutSignal.fire(null)
            this@TimeoutTask.done()
        }
    }
    private val childProgressListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            this@TimeoutTask.progress(childTask.getUnits(), childTask.getTotalUnits())
        }
    }
    private val childErrorListener = object : EventListener<TaskEvent> {
        override fun onEvent(value: TaskEvent) {
            this@TimeoutTask.retranslateOnError(value)
        }
    }
    private val childFinishListener = object : EventListener<TaskEvent> {
        override fun onEvent(value: TaskEvent) {
            // A cancelled child does not finish this task. Only the timer or an outside cancel can
            // end it then.
            if (childTask.isCancelled) return
            val error = childTask.getError()
            if (error != null) {
                // With isIgnoreError, a child failure ends this task with done and not
                // errorFinish.
                if (this@TimeoutTask.isIgnoreError) {
                    this@TimeoutTask.done()
                    return
                }
                this@TimeoutTask.errorFinish(error)
                return
            }
            this@TimeoutTask.done()
        }
    }
    var timedOut: Boolean = false
    private val childTask: Task
    private val timer: Timer

    var timeoutSignal: EventLoop<Any?> = EventLoop()
    /**
     * if set to true, the child task will be skipped if the target task is idle (not running)
     */
    var isSkipWhenIdle: Boolean = false
    var isIgnoreError: Boolean = false

    constructor(millis: Long, childTask: Task) : super() {
        this.childTask = childTask
        this.timer = Timer(millis, 1)
        this.timer.onFinish.addListener(this.timerListener)
    }

    override fun doFinish(e: TaskEvent) {
        this.timer.stop()
        this.timer.onFinish.removeListener(this.timerListener)
        childTask.onErrorSignal.removeListener(this.childErrorListener)
        childTask.onFinishSignal.removeListener(this.childFinishListener)
        childTask.onProgressSignal.removeListener(this.childProgressListener)
        // Finishing by timeout or by the child leaves the child alone. Only cancelling this task
        // also cancels an unfinished child.
        if (this.isCancelled) {
            if (!childTask.isFinished) {
                childTask.cancel()
            }
        }
    }

    override fun doStart() {
        // When skipping, the task finishes at once, and neither the child's listeners nor the
        // timer are set up.
        if (this.isSkipWhenIdle) {
            if (!childTask.isRunning()) {
                done()
                return
            }
        }
        childTask.onErrorSignal.addListener(this.childErrorListener)
        childTask.onFinishSignal.addListener(this.childFinishListener)
        childTask.onProgressSignal.addListener(this.childProgressListener)
        if (!childTask.isRunning()) childTask.start()
        this.timer.start()
    }

    fun getChild(): Task {
        return childTask
    }

}
