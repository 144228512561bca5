/*
 * Process-wide map from thread id to that thread's controller, guarded by one lock. Lookups for
 * the current thread return null when nothing was registered, while currentDeferrer and
 * requireController() throw IllegalStateException instead.
 */
package rs.core.thread

object ThreadControllerRegistry {
    private val controllers = HashMap<Long, ThreadController>()
    private val lock = Object()

    fun getControllerById(id: Long): ThreadController? {
        synchronized(lock) {
            return controllers[id]
        }
    }

    fun getController(thread: Thread): ThreadController? {
        return getControllerById(thread.id)
    }

    @JvmStatic
    fun register(controller: ThreadController, thread: Thread) {
        synchronized(lock) {
            // Registering again for the same thread replaces the earlier controller.
            controllers[thread.id] = controller
        }
    }

    @JvmStatic
    fun unregister(thread: Thread) {
        synchronized(lock) {
            controllers.remove(thread.id)
        }
    }

    /**
     * Must be assigned before its first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainThreadController: ThreadController

    @JvmStatic
    val currentController: ThreadController?
        get() {
            val thread = Thread.currentThread()
            return getController(thread)
        }

    @JvmStatic
    val currentDeferrer: Deferrer
        get() = checkNotNull(currentController).deferrer

    fun requireController(): ThreadController {
        return checkNotNull(currentController)
    }
}
