package app.localtime

import android.os.Handler
import android.os.Looper
import rs.core.event.EventLoop

/**
 * Ticks every delay milliseconds on the thread that starts it. With repeatCount above 0 it stops
 * after that many ticks and fires onFinish; with 0 it ticks until stopped.
 */
class Timer(private var delay: Long, private val repeatCount: Int = 0) {
    val tickEvent = EventLoop<Timer>()
    val onFinish = EventLoop<Timer>()

    var currentCount = 0
        private set

    var isRunning = false
        private set

    private var handler: Handler? = null
    private val tickRunnable = Runnable { tick() }

    /**
     * A running timer uses the new delay from the next tick it posts.
     */
    fun setDelay(delay: Long) {
        this.delay = delay
    }

    /**
     * Starts counting from 0 again; a running timer is restarted.
     */
    fun start() {
        // Stopping first removes an already posted tick, so a restart never ticks twice.
        stop()
        currentCount = 0
        isRunning = true
        // A thread without a looper gets its ticks on the main thread.
        val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        this.handler = handler
        handler.postDelayed(tickRunnable, delay)
    }

    fun stop() {
        handler?.removeCallbacks(tickRunnable)
        handler = null
        isRunning = false
    }

    private fun tick() {
        if (!isRunning) return
        currentCount++
        tickEvent.fire(this)
        // A tickEvent listener may have stopped the timer; then no further tick is posted and
        // onFinish is not fired.
        if (!isRunning) return
        // With repeatCount 3, ticks come at delay, 2×delay and 3×delay, and onFinish follows the
        // third.
        if (repeatCount > 0 && currentCount >= repeatCount) {
            stop()
            onFinish.fire(this)
            return
        }
        handler?.postDelayed(tickRunnable, delay)
    }
}
