package rs.core.task

import app.Action
import rs.core.event.Event
import logging.ErrorLogger
import java.util.concurrent.atomic.AtomicInteger

open class TaskEvent : Event {

    constructor(name: String) : super(name)

    companion object {
        val startEventName = "start"

        val progressEventName = "progress"

        val errorEventName = "error"

        val retryEventName = "retry"

        val finishEventName = "finish"

        val labelChangeEventName = "labelChange"

        /**
         * Gives names that no other event has.
         */
        val idFactory = IdFactory()
    }

    class IdFactory {
        private val counter = AtomicInteger()

        fun next(): String = "event" + counter.incrementAndGet()
    }

    /**
     * target set on this event; when null, the target of the base event is used
     */
    private var eventTarget: Any? = null

    /**
     * counts amount of work equivalent to one tick progress bar event.
     */
    /**
     * two units will make the event create two tick bar ticks
     */
    var units: Int = 0
    var totalUnits: Int = 0

    /**
     * prevents from signaling the task completion as long as the counter is more than 0.
     */
    var pendingAsyncResponseCount: Int = 0
    /**
     * a callback code to execute, when all event dispatching is finished.
     * maybe be null
     */
    var completionAction: Action? = null
    /**
     * a problem resolution, triggered site provides its listener
     */
    var listener: TaskEvent.CompletionListener? = null
    /**
     * true if the event object should not be transferred to either retry listeners nor
     * further up the parent task tree
     */
    var isConsumed: Boolean = false
        private set

    override fun doDispatchComplete() {
        // The completion action runs here only when no async responses are pending; otherwise
        // releasePendingAsyncResponse runs it once the count drops back to zero.
        if (this.completionAction != null && this.pendingAsyncResponseCount == 0) {
            this.completionAction!!.run()
        }
    }

    fun releasePendingAsyncResponse() {
        // Each call must pair with one earlier increment of pendingAsyncResponseCount; a negative
        // count is reported rather than thrown.
        this.pendingAsyncResponseCount--
        if (this.pendingAsyncResponseCount < 0) {
            ErrorLogger.report(IllegalStateException("this.pendingAsyncResponseCount=" + this.pendingAsyncResponseCount))
        }
        // Only fires after dispatch has ended, so a release arriving during dispatch leaves the
        // action to doDispatchComplete.
        if (this.myIsDispatched && this.pendingAsyncResponseCount == 0) {
            this.completionAction?.run()
        }
    }

    override fun getTarget(): Any? {
        // A target set on this event takes precedence over the one held by the base event.
        return eventTarget ?: super.getTarget()
    }

    override fun setTarget(value: Any?) {
        eventTarget = value
    }

    /**
     * Throws ClassCastException if the target is not a Task.
     */
    open val task: Task
        get() = getTarget() as Task

    fun markConsumed() {
        isConsumed = true
    }

    /**
     * a recipient of a retry event should decide whether a problem can be resolved or not
     */
    interface CompletionListener {
        /**
         *
         * @param isRetry true if retry was requested
         * @param isContinue true if continue was requested
         */
        fun onComplete(isRetry: Boolean, isContinue: Boolean)
    }
}
