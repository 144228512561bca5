/*
 * Finishes itself once a fixed delay has passed. doStart records the start time and starts a Timer
 * built from millis; the Timer's onFinish listener labels the elapsed time and calls done.
 * doFinish stops the Timer and removes that listener.
 */
package rs.core.task

import app.AppContext
import app.localtime.Timer
import rs.core.event.EventListener

class DelayTask(val millis: Long) : Task() {
    private val timerListener = object : EventListener<Timer> {
        override fun onEvent(value: Timer) {
            // Elapsed time is measured from doStart, so a 1000 ms delay that fires after 1003 ms
            // gets the label time=1003/1000.
            val delta = AppContext.now() - this@DelayTask.startMillis
            setLabel("debug, time=" + delta + "/" + this@DelayTask.millis)
            this@DelayTask.done()
        }
    }
    private var startMillis: Long = 0
    private val timer: Timer

    init {
        this.timer = Timer(millis, 1)
        this.timer.onFinish.addListener(this.timerListener)
        this.setProgressable(true)
    }

    override fun doFinish(e: TaskEvent) {
        this.timer.stop()
        this.timer.onFinish.removeListener(this.timerListener)
    }

    override fun toString(): String {
        return super.toString() + ", millis=" + this.millis
    }

    override fun doStart() {
        this.startMillis = AppContext.now()
        this.timer.start()
    }
}
