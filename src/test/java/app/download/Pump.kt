package app.download

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import rs.core.task.Task

/**
 * Runs the main looper until [done] holds: replies from the network threads come back through it.
 */
fun pumpUntil(done: () -> Boolean) {
    // Fails after 15 s of wall time; check throws IllegalStateException.
    val end = System.currentTimeMillis() + 15000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep gives network threads time to post their replies.
        Thread.sleep(2)
    }
}

/** Starts the task and runs the main looper until it has finished. */
fun <T : Task> T.runToEnd(): T {
    // Started before pumping, so isFinished cannot be checked before the work begins.
    start()
    pumpUntil { isFinished }
    return this
}
