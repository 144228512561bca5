package app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import rs.core.thread.ThreadController
import rs.core.thread.ThreadControllerRegistry
import kotlin.coroutines.CoroutineContext

/**
 * What the whole app shares: the main thread controller (set up by the Application at start),
 * the controller of the calling thread, the coroutine scopes tasks run in, and the clock.
 */
object AppContext {
    /**
     * Created on first use. SupervisorJob keeps one failed task from cancelling the others in the
     * scope.
     */
    private val appScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    private val ioScope: CoroutineScope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.IO) }
    /**
     * Taken once, when AppContext is first touched, so every call gets the same seed.
     */
    private val seed = System.currentTimeMillis()
    private val mainGuard = Guard()

    /**
     * Checks that the caller is on the main thread.
     */
    class Guard {
        fun check() {
            mainController().assertThread()
        }
    }

    fun mainController(): ThreadController = ThreadControllerRegistry.mainThreadController

    fun uiThread(): ThreadController = mainController()

    fun mainThread(): ThreadController = mainController()

    fun threadController(): ThreadController = mainController()

    fun getThreadController(): ThreadController = mainController()

    @get:JvmName("threadControllerProperty")
    val threadController: ThreadController
        get() = mainController()

    val scheduler: ThreadController
        get() = mainController()

    @get:JvmName("threadProperty")
    val thread: ThreadController?
        get() = mainController()

    fun getThread(): ThreadController? = mainController()

    /**
     * Nullable, unlike mainController.
     */
    fun currentController(): ThreadController? = ThreadControllerRegistry.currentController

    fun currentThreadController(): ThreadController? = currentController()

    fun guard(): Guard = mainGuard

    fun scope(): CoroutineScope = appScope

    fun get(): CoroutineScope = appScope

    fun getInstance(): CoroutineScope = appScope

    val taskQueue: CoroutineScope
        get() = appScope

    fun workerScope(): CoroutineScope = ioScope

    fun workerThread(): CoroutineScope = ioScope

    fun newMainContext(): CoroutineContext = Dispatchers.Main

    /**
     * Runs at once when already on the main thread instead of posting.
     */
    fun newImmediateContext(): CoroutineContext = Dispatchers.Main.immediate

    /**
     * Wall-clock time, which jumps when the device clock is changed.
     */
    fun now(): Long = System.currentTimeMillis()

    fun currentTime(): Long = now()

    fun currentTimeMillis(): Long = now()

    fun currentTimeMs(): Long = now()

    fun getCurrentTimeMillis(): Long = now()

    /**
     * One seed for the whole run of the app.
     */
    fun randomSeed(): Long = seed
}
