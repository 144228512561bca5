package arena

import app.AppContext

/**
 * The thread the arena and its models live on (the main thread); the models' database work runs
 * off it.
 */
object ArenaContext {
    @JvmStatic
    fun assertThread() {
        AppContext.mainController().assertThread()
    }

    @JvmStatic
    fun assertMainThread() {
        assertThread()
    }

    @JvmStatic
    fun assertWorkerThread() {
        // The opposite of assertThread(): fails with IllegalStateException on the main thread.
        check(!AppContext.mainController().isCurrentThread()) { "Must not run on the main thread" }
    }

    @JvmStatic
    fun ensureReady() {
        AppContext.mainController()
    }
}
