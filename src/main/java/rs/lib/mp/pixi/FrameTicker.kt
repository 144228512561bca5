package rs.lib.mp.pixi

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Calls [onFrame] about every [frameMs] milliseconds on the main thread, with the milliseconds
 * since the previous frame, from start() until stop().
 */
class FrameTicker(private val frameMs: Long = 16L, private val onFrame: (Long) -> Unit) {
    /**
     * Bound to the main looper, so frames run on the main thread whichever thread calls start().
     */
    private val handler = Handler(Looper.getMainLooper())
    private var lastFrameMs = 0L
    var isRunning = false
        private set

    private val frame = object : Runnable {
        override fun run() {
            if (!isRunning) return
            val now = SystemClock.uptimeMillis()
            val deltaMs = now - lastFrameMs
            lastFrameMs = now
            onFrame(deltaMs)
            // This is checked again because onFrame may call stop().
            if (isRunning) handler.postDelayed(this, frameMs)
        }
    }

    fun start() {
        if (isRunning) return
        isRunning = true
        // The first delta is measured from start(), not from zero.
        lastFrameMs = SystemClock.uptimeMillis()
        handler.postDelayed(frame, frameMs)
    }

    fun stop() {
        if (!isRunning) return
        isRunning = false
        handler.removeCallbacks(frame)
    }
}
