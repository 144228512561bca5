package village

import app.localtime.Timer
import rs.core.task.Task
import rs.core.task.TaskEvent

/**
 * Base of the arena's load tasks (given short names): while it runs it asks S0() again every
 * w2() ms, and S0() ends it with s() once its wait is over; q() runs when it finishes, and t3()
 * is its poll, which b0() stops.
 */
abstract class ActivityWaitTask : Task() {
    inner class Poll {
        fun b0() {
            timer.stop()
        }
    }

    private val timer = Timer(POLL_MS)
    private val poll = Poll()

    init {
        timer.tickEvent.listen { if (isRunning) S0() }
    }

    /** The poll interval in ms. */
    fun w2(intervalMs: Int) {
        timer.setDelay(intervalMs.toLong())
    }

    fun t3(): Poll = poll

    /** Ends the task. */
    fun s() {
        if (isRunning) done()
    }

    open fun S0() {
    }

    open fun q() {
    }

    override fun doStart() {
        S0()
        if (isRunning) timer.start()
    }

    override fun doFinish(e: TaskEvent) {
        q()
    }

    companion object {
        private const val POLL_MS = 1000L
    }
}
