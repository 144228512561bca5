/*
 * Thread controller that sends work to an Android Handler's looper thread. Immediate posts go
 * straight to the handler. Delayed posts are tracked per lambda in pendingRunnables, so a repeat
 * post replaces the pending one and cancelLambda() can withdraw it. runOnThread() runs inline when
 * already on the owning thread or after shutdown. There is no event loop, and flush() does
 * nothing.
 */
package rs.core.thread

import android.os.Handler
import android.os.Looper
import app.Action
import app.AppContext
import rs.core.event.EventLoop
import rs.core.formatStackTrace
import rs.core.logDebug

class HandlerThreadController(private val handler: Handler) : AbstractAndroidThreadController() {

    override val deferrer = Deferrer(this)
    override val eventLoop: EventLoop<*>?
        get() = null

    /**
     * Maps each delayed lambda to the Runnable posted for it; HashMap matches by the lambda's
     * equals, which by default is identity.
     */
    private val pendingRunnables = HashMap<() -> Unit, Runnable>()

    /**
     * Unregisters the handler's own thread.
     */
    override fun dispose() {
        val thread = handler.looper.thread
        ThreadControllerRegistry.unregister(thread)
    }

    private fun postDelayedRunnable(lambda: () -> Unit, stackTrace: String, delay: Long): Boolean {
        // Posting the same lambda again drops the earlier pending run, so it fires once, after the
        // newest delay.
        pendingRunnables.remove(lambda)?.let {
            logDebug("same lambda, removed current runnable\nstack trace...\n" + stackTrace)
            handler.removeCallbacks(it)
        }
        val runnable = Runnable { runDelayed(lambda) }
        pendingRunnables[lambda] = runnable
        return handler.postDelayed(runnable, delay)
    }

    override fun flush() {
    }

    private fun runDelayed(lambda: () -> Unit) {
        // Removing the entry before invoking lets the lambda post itself again without being
        // dropped.
        pendingRunnables.remove(lambda)
        lambda.invoke()
    }

    override fun postLambda(lambda: () -> Unit) {
        // Not recorded in pendingRunnables, so cancelLambda() cannot withdraw it.
        handler.post { runPosted(lambda) }
    }

    private fun runPosted(lambda: () -> Unit) {
        lambda.invoke()
    }

    override fun cancelLambda(lambda: () -> Unit) {
        AppContext.mainController().assertThread() // restrict this method to be called only on main thread
        pendingRunnables.remove(lambda)?.let { handler.removeCallbacks(it) }
    }

    override fun postRunnable(runnable: Action) {
        handler.post { runRunnable(runnable) }
    }

    private fun runRunnable(runnable: Action) {
        runnable.run()
    }

    override fun postDelayed(lambda: () -> Unit, delay: Long) {
        // Captured on the caller's thread, so the debug log in postDelayedRunnable shows where a
        // replaced post came from.
        val stackTrace = formatStackTrace()
        val postable = { postDelayedRunnable(lambda, stackTrace, delay) }
        // On the main controller's thread the registration happens inline; from any other thread
        // it is done later inside a handler post.
        if (AppContext.mainController().isCurrentThread()) {
            postable.invoke()
        } else {
            logDebug("postDelayed(), lambda=" + lambda.hashCode())
            handler.post { runPostedDelayed(postable) }
        }
    }

    private fun runPostedDelayed(lambda: () -> Boolean) {
        lambda.invoke()
    }

    override fun runOnThread(lambda: () -> Unit) {
        // Running inline keeps the lambda's order relative to the caller's code when already on
        // this thread.
        if (isCurrentThread()) {
            lambda.invoke()
        } else {
            handler.post { runLambda(lambda) }
        }
    }

    private fun runLambda(lambda: () -> Unit) {
        lambda.invoke()
    }
}
