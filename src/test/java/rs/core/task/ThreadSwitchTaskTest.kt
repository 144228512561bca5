/*
 * Checks ThreadSwitchTask, which starts a task belonging to a worker thread on that thread and
 * relays its progress, error and completion back to the main thread, where the switch task lives.
 * The targets are built and finished inside worker.onThread.
 */
package rs.core.task

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.RsError
import rs.core.thread.Worker
import rs.core.thread.idleMainUntil

@RunWith(RobolectricTestRunner::class)
class ThreadSwitchTaskTest {
    private val worker = Worker()
    private val mainThread = Thread.currentThread()

    @After
    fun tearDown() {
        worker.quit()
    }

    private class WorkerTask : Task() {
        var startThread: Thread? = null

        override fun doStart() {
            startThread = Thread.currentThread()
            // Reports 1 of 2 units from the worker thread; the switch must relay the 1 to its
            // listeners on the main thread.
            progress(1, 2)
        }
    }

    @Test
    fun runsTheTaskOnTheOtherControllerAndReportsBack() {
        val target = worker.onThread { WorkerTask() }
        val switch = ThreadSwitchTask(target, "switch")
        val progressThreads = mutableListOf<Thread>()
        switch.onProgressSignal.addListener { e: TaskEvent ->
            assertEquals(1, e.units)
            progressThreads.add(Thread.currentThread())
        }
        switch.start()
        // Waits on the main looper until the relayed progress arrives, since it is posted across
        // threads.
        idleMainUntil { progressThreads.isNotEmpty() }
        assertSame(worker.thread, target.startThread)
        assertEquals(listOf(mainThread), progressThreads)
        assertTrue(switch.isRunning)

        worker.onThread { target.done() }
        idleMainUntil { switch.isFinished }
        assertTrue(switch.isSuccess)
    }

    @Test
    fun reportsTheErrorAndFinishesWithIt() {
        val target = worker.onThread { WorkerTask() }
        val switch = ThreadSwitchTask(target)
        var errorThread: Thread? = null
        switch.onErrorSignal.addListener { _: TaskEvent -> errorThread = Thread.currentThread() }
        switch.start()
        idleMainUntil { target.startThread != null }

        val error = RsError("loadError", "Error")
        // The error set on the worker reaches the switch as the same object, and the switch's
        // error signal fires on the main thread.
        worker.onThread { target.errorFinish(error) }
        idleMainUntil { switch.isFinished }
        assertSame(mainThread, errorThread)
        assertSame(error, switch.error)
        assertFalse(switch.isSuccess)
        assertTrue(target.isFinished)
    }

    @Test
    fun startsOnItsOwnWhenTheTargetIsStartedElsewhere() {
        val target = worker.onThread { WorkerTask() }
        val builder = TaskBuilder { target }
        // This constructor gets its target from a builder for the given controller instead of
        // taking a task, and the switch still starts the target and follows it to the end.
        val switch = ThreadSwitchTask(worker.controller, builder)
        switch.start()
        idleMainUntil { target.isRunning }
        worker.onThread { target.done() }
        idleMainUntil { switch.isFinished }
        assertTrue(switch.isSuccess)
    }
}
