package arena

import app.AppContext

/**
 * The thread the arena and its models live on.
 */
object ArenaContext {
    @JvmStatic
    fun assertThread() {
        AppContext.mainController().assertThread()
    }

    @JvmStatic
    fun ensureReady() {
        AppContext.mainController()
    }
}
