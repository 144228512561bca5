/*
 * Checks the simple task types. CallbackTask, NoopTask, DelayTask and TimeoutTask run on the
 * Robolectric main looper with fake time. ScopedTask and CoroutineTask run on a coroutine scope
 * backed by Dispatchers.Default. Background work is awaited with idleMainUntil, and the thread
 * that ran each step is recorded to show which parts run off the main thread.
 */
package rs.core.task

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.core.RsError
import rs.core.thread.idleMainUntil
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class SimpleTasksTest {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the other coroutines launched in
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private class Work : Task()

    /**
     * Moves the paused main looper's fake clock forward, running anything that falls due.
     */
    private fun advance(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    @Test
    fun callbackAndNoopTasks() {
        var called = 0
        val callback = CallbackTask { called++ }
        callback.start()
        // The callback runs synchronously inside start, and the task succeeds right after it.
        assertEquals(1, called)
        assertTrue(callback.isSuccess)

        val noop = NoopTask()
        noop.start()
        assertTrue(noop.isRunning)
        noop.done()
        assertTrue(noop.isSuccess)
    }

    @Test
    fun delayTaskFinishesAfterItsDelay() {
        val delay = DelayTask(1000)
        delay.start()
        // At 999 ms the task is still running, and the last millisecond reaches exactly 1000 and
        // finishes it.
        advance(999)
        assertTrue(delay.isRunning)
        advance(1)
        assertTrue(delay.isSuccess)
    }

    @Test
    fun timeoutTaskFinishesWithTheChildOrAtTheTimeout() {
        val child = Work()
        val withChild = TimeoutTask(1000, child)
        withChild.start()
        assertTrue(child.isRunning)
        child.done()
        assertTrue(withChild.isSuccess)
        assertFalse(withChild.timedOut)

        val slow = Work()
        val timeout = TimeoutTask(1000, slow)
        var signals = 0
        timeout.timeoutSignal.addListener { _: Any? -> signals++ }
        timeout.start()
        advance(1000)
        assertTrue(timeout.isSuccess)
        // A timeout counts as a success, flagged by timedOut. It fires timeoutSignal once and
        // leaves the child running.
        assertTrue(timeout.timedOut)
        assertEquals(1, signals)
        assertTrue("the child keeps running after a timeout", slow.isRunning)
    }

    @Test
    fun timeoutTaskPassesOnTheChildError() {
        val child = Work()
        val timeout = TimeoutTask(1000, child)
        var errorEvents = 0
        timeout.onErrorSignal.addListener { _: TaskEvent -> errorEvents++ }
        timeout.start()
        val error = RsError("loadError", "Error")
        child.errorFinish(error)
        assertSame(error, timeout.error)
        assertTrue(timeout.isFinished)
        // The child's error object is passed on as is, and the timeout task's error signal fires
        // exactly once.
        assertEquals(1, errorEvents)
    }

    @Test
    fun scopedTaskRunsItsBodyAndFinishesByItself() {
        var ranOn: Thread? = null
        val task = object : ScopedTask(scope) {
            override fun doRun() {
                ranOn = Thread.currentThread()
            }
        }
        task.start()
        idleMainUntil { task.isFinished }
        assertTrue(task.isSuccess)
        assertNotSame(Looper.getMainLooper().thread, ranOn)
    }

    @Test
    fun scopedTaskAppliesAnErrorWhenTheBodyEnds() {
        val error = RsError("loadError", "Error")
        var finishedInBody = true
        val task = object : ScopedTask(scope) {
            override fun doRun() {
                // An errorFinish inside doRun does not finish the task at once; the error is
                // applied only after the body returns.
                errorFinish(error)
                finishedInBody = isFinished
            }
        }
        task.start()
        idleMainUntil { task.isFinished }
        assertFalse(finishedInBody)
        assertSame(error, task.error)
    }

    @Test
    fun coroutineTaskRunsTheSuspendingPartThenThePlainPartOnItsThread() {
        val threads = Collections.synchronizedList(mutableListOf<Thread>())
        val task = CoroutineTask(scope, object : TaskRunnable() {
            override suspend fun runSuspending() {
                threads.add(Thread.currentThread())
            }

            override fun run() {
                threads.add(Thread.currentThread())
            }

            override fun onCompleted() {
                threads.add(Thread.currentThread())
            }
        })
        task.launch()
        idleMainUntil { threads.size == 3 }
        val main = Looper.getMainLooper().thread
        assertNotSame(main, threads[0])
        // runSuspending runs on a pool thread, while run and onCompleted both run afterwards on
        // the main thread.
        assertEquals(listOf(main, main), threads.subList(1, 3))
    }
}
