package threading

import app.AppContext

/**
 * Thread checks of the model: it lives on the main thread, and its database work runs off it.
 */
object ArenaContext {
    @JvmStatic
    fun assertMainThread() {
        AppContext.mainController().assertThread()
    }

    @JvmStatic
    fun assertThread() {
        assertMainThread()
    }

    /**
     * The model is ready to be changed: the caller is on its thread.
     */
    @JvmStatic
    fun ensureReady() {
        assertMainThread()
    }

    @JvmStatic
    fun assertWorkerThread() {
        check(!AppContext.mainController().isCurrentThread()) { "Must not run on the main thread" }
    }
}
