/*
 * Checks the thread plumbing: main controller posting and delays, thread assertions and shutdown,
 * registry lookups, Deferrer batching, ScheduledAction suspension and SealableNode guards. A
 * Worker supplies a second thread with its own controller. The main looper is stepped by hand to
 * decide when posted work runs.
 */
package rs.core.thread

import android.os.Handler
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.AppContext
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThreadControllersTest {
    private val worker = Worker()
    private val main = AppContext.mainController()

    @After
    fun tearDown() {
        worker.quit()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun handlerControllerPostsRunsInlineDelaysAndCancels() {
        val log = mutableListOf<String>()
        // runOnThread runs at once on its own thread, while postLambda waits for the looper, so
        // "inline" is logged first.
        main.postLambda { log.add("posted"); Unit }
        main.runOnThread { log.add("inline"); Unit }
        assertEquals(listOf("inline"), log)
        idle()
        assertEquals(listOf("inline", "posted"), log)

        val delayed: () -> Unit = { log.add("delayed") }
        main.postDelayed(delayed, 100)
        advance(50)
        // Trace: posted at 0 ms, the lambda is due at 100; reposted at 50, it is due at 150. By
        // 149 nothing has run, and at 150 it runs once.
        main.postDelayed(delayed, 100)
        advance(99)
        assertEquals("posting again restarts the delay and keeps one run", 2, log.size)
        advance(1)
        assertEquals(listOf("inline", "posted", "delayed"), log)

        main.postDelayed(delayed, 100)
        main.cancelLambda(delayed)
        advance(200)
        assertEquals(3, log.size)

        var ranOn: Thread? = null
        worker.onThread { main.runOnThread { ranOn = Thread.currentThread() } }
        // Called from the worker, runOnThread posts to the main looper instead of running there.
        assertNull("from another thread it is posted", ranOn)
        idle()
        assertSame(Looper.getMainLooper().thread, ranOn)
    }

    @Test
    fun assertThreadThrowsOffTheThreadUntilShutdown() {
        main.assertThread()
        val controller = worker.controller
        try {
            controller.assertThread()
            fail()
        } catch (e: IllegalThreadStateException) {
        }
        // While shut down, assertThread no longer throws on a foreign thread; shutdown(false)
        // restores the check.
        controller.shutdown(true)
        assertTrue(controller.isShutdown())
        controller.assertThread()
        controller.shutdown(false)
        assertFalse(controller.isShutdown())
    }

    @Test
    fun disposeUnregistersTheHandlersOwnThread() {
        assertSame(worker.controller, ThreadControllerRegistry.getController(worker.thread))
        worker.controller.dispose()
        assertNull(ThreadControllerRegistry.getController(worker.thread))
        assertSame(main, ThreadControllerRegistry.getController(Looper.getMainLooper().thread))
    }

    @Test
    fun registryMapsThreadsToControllers() {
        assertSame(main, ThreadControllerRegistry.currentController)
        assertSame(worker.controller, worker.onThread { ThreadControllerRegistry.requireController() })
        assertSame(worker.controller.deferrer, worker.onThread { ThreadControllerRegistry.currentDeferrer })
        val bare = Thread { }
        assertNull(ThreadControllerRegistry.getController(bare))
        var failed = false
        // A new thread has no controller, so requireController fails there instead of returning
        // null.
        val t = Thread { failed = runCatching { ThreadControllerRegistry.requireController() }.isFailure }
        t.start()
        t.join()
        assertTrue(failed)
    }

    @Test
    fun deferrerFlushesQueuedLambdasInOnePost() {
        val deferrer = Deferrer(main)
        val log = mutableListOf<String>()
        val removed: () -> Unit = { log.add("removed") }
        deferrer.enqueue({ log.add("a"); Unit }, "a")
        // Lambda b enqueues c during the flush, and c still runs within the same looper task.
        deferrer.enqueue({ log.add("b"); deferrer.enqueue({ log.add("c"); Unit }, "c") }, "b")
        deferrer.enqueue(removed, "removed")
        // A removed lambda is dropped before the flush, and nothing runs until the one posted task
        // is executed.
        deferrer.remove(removed)
        assertTrue(log.isEmpty())
        shadowOf(Looper.getMainLooper()).runOneTask()
        assertEquals(listOf("a", "b", "c"), log)
    }

    @Test
    fun scheduledActionRunsOncePerResume() {
        var runs = 0
        val action = ScheduledAction({ runs++ }, "count", main)
        assertTrue(action.isSuspended())
        idle()
        assertEquals(0, runs)

        action.resume()
        // Two resumes before the looper runs give a single run, after which the action is
        // suspended again.
        action.resume()
        idle()
        assertEquals(1, runs)
        assertTrue(action.isSuspended())

        action.resume()
        // Suspending before the post is processed cancels that run.
        action.suspend()
        idle()
        assertEquals(1, runs)

        action.resume()
        // schedule runs a resumed action synchronously, and no extra run follows on idle.
        action.schedule()
        assertEquals("schedule runs it now", 2, runs)
        idle()
        assertEquals(2, runs)
    }

    private class Node : SealableNode() {
        fun change() {
            assertThread()
            assertSeal()
        }

        fun attach(child: Node) = addInterThreadChild(child)
    }

    @Test
    fun sealableNodeGuardsItsTreeToOneThread() {
        val root = Node()
        val child = Node()
        root.attach(child)
        child.change()
        // Protection covers the whole tree: a child attached to root rejects calls from the worker
        // thread.
        assertTrue(runCatching { worker.onThread { child.change() } }.exceptionOrNull() is IllegalThreadStateException)

        // Turning protection off on the root lets the child be changed from the worker.
        root.isThreadProtected = false
        worker.onThread { child.change() }
        root.isThreadProtected = true

        root.seal()
        // Sealing the root seals its children. assertSeal then throws IllegalStateException unless
        // the change runs inside modifySealed.
        assertTrue(child.isSealed)
        assertTrue(runCatching { child.change() }.exceptionOrNull() is IllegalStateException)
        root.modifySealed { child.change() }
    }
}
