package village

import app.localtime.Timer
import rs.core.task.Task
import rs.core.task.TaskEvent

/**
 * Base of the arena's load tasks: while it runs it asks onPoll() again every poll interval, and
 * onPoll() ends it with finish() once its wait is over; onFinish() runs when it finishes, and
 * [poll] is its poll, which Poll.stop() stops.
 */
abstract class ActivityWaitTask : Task() {
    inner class Poll {
        fun stop() {
            timer.stop()
        }
    }

    private val timer = Timer(POLL_MS)
    val poll = Poll()

    init {
        // Ticks that come after the task ended are ignored, so onPoll never runs on a finished
        // task.
        timer.tickEvent.listen { if (isRunning) onPoll() }
    }

    /** The poll interval in ms. */
    fun setPollInterval(intervalMs: Int) {
        timer.setDelay(intervalMs.toLong())
    }

    /** Ends the task. */
    fun finish() {
        // A second finish(), or one after the task ended, does nothing.
        if (isRunning) done()
    }

    open fun onPoll() {
    }

    open fun onFinish() {
    }

    override fun doStart() {
        // The first poll runs at once. The timer starts only if that poll did not already finish
        // the task.
        onPoll()
        if (isRunning) timer.start()
    }

    override fun doFinish(e: TaskEvent) {
        onFinish()
    }

    companion object {
        private const val POLL_MS = 1000L
    }
}
