/*
 * Base for thread controllers bound to the thread that constructs them; it checks thread
 * confinement and holds a shutdown switch. After shutdown, every thread counts as the owner, so
 * assertThread() and the isCurrentThread() checks pass anywhere. Coroutine contexts come from
 * AppContext and are built on first use.
 */
package rs.core.thread

import app.AppContext
import kotlin.coroutines.CoroutineContext
import rs.core.severe
import logging.ErrorLogger

abstract class AbstractAndroidThreadController : ThreadController {
    /**
     * Captured at construction, so the controller must be created on the thread it governs.
     */
    val thread: Thread = Thread.currentThread()
    private var shutdownFlag = false

    override val mainContext: CoroutineContext by lazy { createMainContext() }
    override val immediateContext: CoroutineContext by lazy { createImmediateContext() }

    private fun createMainContext(): CoroutineContext = AppContext.newMainContext()

    private fun createImmediateContext(): CoroutineContext = AppContext.newImmediateContext()

    override fun assertThread() {
        if (isCurrentThread()) return
        // Logs this controller's thread, the current thread and the main controller's thread
        // before throwing, so a mismatch report shows all three.
        severe("Unexpected thread")
        ErrorLogger.logValue("thread", thread.toString())
        ErrorLogger.logValue("currentThread", Thread.currentThread().toString())
        val mainThread = AppContext.mainController() as AbstractAndroidThreadController
        ErrorLogger.logValue("mainThread", mainThread.thread.toString())
        throw IllegalThreadStateException("Unexpected thread")
    }

    @Synchronized
    override fun shutdown(flag: Boolean) {
        shutdownFlag = flag
    }

    override fun isCurrentThread(): Boolean {
        // Shutdown short-circuits the identity check and lets calls from any thread through.
        return isShutdown() || thread === Thread.currentThread()
    }

    @Synchronized
    override fun isShutdown(): Boolean {
        return shutdownFlag
    }

    override fun toString(): String {
        return "thread=" + thread + ", this=" + super.toString()
    }
}
