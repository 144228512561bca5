package rs.core.thread

import app.Action
import rs.core.event.EventLoop
import kotlin.coroutines.CoroutineContext

/**
 * Runs code on one thread: posts lambdas and runnables to it, now or after a delay, and checks
 * that a caller is on it.
 */
interface ThreadController {
    val mainContext: CoroutineContext
    val immediateContext: CoroutineContext
    val deferrer: Deferrer
    val eventLoop: EventLoop<*>?

    /**
     * Throws when called off the controller's thread.
     */
    fun assertThread()

    fun shutdown(flag: Boolean)

    fun isCurrentThread(): Boolean

    fun isShutdown(): Boolean

    fun dispose()

    fun flush()

    fun postLambda(lambda: () -> Unit)

    fun cancelLambda(lambda: () -> Unit)

    fun postRunnable(runnable: Action)

    fun postDelayed(lambda: () -> Unit, delay: Long)

    /**
     * Runs the lambda at once when called on the controller's thread, else posts it there.
     */
    fun runOnThread(lambda: () -> Unit)

    /** Posts the lambda to the controller's thread (postLambda under its short name). */
    fun post(lambda: () -> Unit) {
        // This default body lets implementations supply only postLambda; post then behaves exactly
        // as their postLambda does.
        postLambda(lambda)
    }
}
