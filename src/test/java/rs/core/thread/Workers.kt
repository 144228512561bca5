package rs.core.thread

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** A background thread with its own HandlerThreadController, registered for that thread. */
class Worker(name: String = "worker") {
    /**
     * The thread is started before its looper is read on the next line; the looper of a thread
     * that was never started is null.
     */
    val thread = HandlerThread(name).apply { start() }
    val handler = Handler(thread.looper)
    lateinit var controller: HandlerThreadController

    init {
        // The controller is built and registered from inside the worker thread. Construction waits
        // for that and throws if the thread gives no answer within 5 s.
        onThread { controller = HandlerThreadController(handler); ThreadControllerRegistry.register(controller, thread) }
    }

    /** Runs block on the worker thread and waits for it. */
    fun <T> onThread(block: () -> T): T {
        var result: Result<T>? = null
        val latch = CountDownLatch(1)
        // runCatching keeps an exception in the block from ending the worker thread. The latch is
        // released either way, and the exception is thrown again on the caller's thread.
        handler.post { result = runCatching(block); latch.countDown() }
        check(latch.await(5, TimeUnit.SECONDS)) { "worker did not answer" }
        return result!!.getOrThrow()
    }

    fun quit() {
        // The thread's registry entry is removed before its looper quits.
        ThreadControllerRegistry.unregister(thread)
        thread.quitSafely()
    }
}

/** Runs the main looper's due work until condition holds (5 s at most). */
fun idleMainUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 5000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in time" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets other threads post their results to the main looper between passes.
        Thread.sleep(2)
    }
}
