/*
 * Checks CompositeTask in parallel, successive and watcher modes, and ThrottledTaskGroup, using
 * children finished by hand with done or errorFinish. A composite finishes when its last child
 * does and sums child progress. It fails on a child error unless that child was added as
 * skippable, and it waits when a listener consumes the error. A throttled group starts tasks only
 * while fewer than its limit are unfinished.
 */
package rs.core.task

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.RsError

@RunWith(RobolectricTestRunner::class)
class CompositeTaskTest {
    private class Work : Task() {
        var retries = 0

        override fun doRetry(isSilent: Boolean) {
            retries++
        }
    }

    @Test
    fun parallelChildrenRunTogetherAndProgressIsSummed() {
        val composite = CompositeTask()
        val a = Work()
        val b = Work()
        val idle = Work()
        composite.add(a)
        composite.add(b)
        composite.add(idle)
        composite.start()
        assertTrue(a.isRunning)
        // the other children start one per posted step
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(b.isRunning && idle.isRunning)

        a.progress(3, 10)
        b.progress(5, 5)
        a.done()
        b.done()
        assertTrue(composite.isRunning)
        idle.done()

        assertTrue(composite.isSuccess)
        // Units sum the latest reports, 3 + 5 = 8, and totals sum 10 + 5 = 15; idle never reported
        // progress and adds nothing.
        assertEquals(8, composite.units)
        assertEquals(15, composite.totalUnits)
    }

    @Test
    fun successiveChildrenRunOneAfterAnother() {
        val composite = CompositeTask()
        val a = Work()
        val removed = Work()
        val b = Work()
        // The second argument is the skip flag that the error test sets to true. "successive"
        // makes the children wait in a queue so that only the head runs.
        composite.add(a, false, "successive")
        composite.add(removed, false, "successive")
        composite.add(b, false, "successive")
        composite.start()
        assertTrue(a.isRunning)
        assertFalse(b.isRunning)
        // a child removed while it waits in the queue is not started
        composite.remove(removed)

        a.done()
        assertFalse(removed.isRunning)
        assertTrue(b.isRunning)
        assertTrue(composite.isRunning)
        b.done()
        assertTrue(composite.isSuccess)
    }

    @Test
    fun childErrorFailsTheCompositeUnlessSkipped() {
        val failing = CompositeTask()
        val child = Work()
        val sibling = Work()
        failing.add(child)
        failing.add(sibling)
        failing.start()
        val error = RsError("loadError", "Error")
        child.errorFinish(error)
        assertTrue(failing.isFinished)
        assertSame(error, failing.error)
        // One failing child finishes the whole composite with that same error object and cancels
        // any sibling that is still running.
        assertTrue("the running sibling is cancelled", sibling.isCancelled)

        val skipping = CompositeTask()
        val skipped = Work()
        // The true flag lets this child's error be skipped, so the composite still succeeds.
        skipping.add(skipped, true)
        skipping.start()
        skipped.errorFinish(RsError("loadError", "Error"))
        assertTrue(skipping.isSuccess)
    }

    @Test
    fun consumedChildErrorWaitsForTheAnswerAndRetries() {
        val composite = CompositeTask()
        val child = Work()
        composite.add(child)
        var errorEvent: TaskEvent? = null
        // Marking the event consumed holds both the child and the composite in the running state
        // until the stored listener answers.
        composite.onErrorSignal.addListener { e: TaskEvent ->
            e.markConsumed()
            errorEvent = e
        }
        composite.start()
        child.errorFinish(RsError("loadError", "Error"))

        assertTrue("a consumed error does not finish anything", child.isRunning && composite.isRunning)
        // Answering with onComplete(true, false) makes the child retry: doRetry runs once and both
        // errors are cleared, so the child can still finish normally.
        checkNotNull(errorEvent!!.listener).onComplete(true, false)
        assertEquals(1, child.retries)
        assertNull(child.error)
        assertNull(composite.error)

        child.done()
        assertTrue(composite.isSuccess)
    }

    @Test
    fun watcherRestartsWhenAChildIsAdded() {
        val watcher = CompositeTask()
        // A watcher runs as soon as it has children but never starts them; it only follows tasks
        // that are started elsewhere.
        watcher.isWatcher = true
        val a = Work()
        val b = Work()
        watcher.add(a)
        watcher.add(b)
        assertTrue(watcher.isRunning)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse("a watcher does not start its children", a.isRunning || b.isRunning)

        a.start()
        b.start()
        a.errorFinish(RsError("loadError", "Error"))
        assertTrue("a child error does not finish a watcher", watcher.isRunning)
        b.done()
        // It finishes once every child has ended, even though a failed; that error did not stop it
        // early.
        assertTrue(watcher.isFinished)

        val c = Work()
        watcher.add(c)
        // Adding a child to a finished watcher puts it back into the running state.
        assertTrue(watcher.isRunning)
        c.start()
        c.done()
        assertTrue(watcher.isSuccess)
    }

    @Test
    fun throttledGroupKeepsAtMostNRunningAndRunsTheRestAfter() {
        val group = ThrottledTaskGroup(1)
        val tasks = List(3) { Work() }
        tasks.forEach { group.submit(it) }
        group.start()
        // With a limit of 1, only the first submitted task starts, and the others start in
        // submission order as each one ends.
        assertEquals(listOf(true, false, false), tasks.map { it.isRunning })

        tasks[0].done()
        assertEquals(listOf(false, true, false), tasks.map { it.isRunning })
        tasks[1].done()
        assertTrue(tasks[2].isRunning)
        assertTrue(group.isRunning)
        tasks[2].done()
        assertTrue(group.isSuccess)
    }

    @Test
    fun throttledGroupCountsOnlyUnfinishedChildren() {
        val group = ThrottledTaskGroup(2)
        val a = Work()
        val b = Work()
        group.submit(a)
        group.submit(b)
        group.start()
        // a is finished but still belongs to the group, and the limit counts only unfinished
        // children, so c takes the place a left.
        a.done()

        val c = Work()
        group.submit(c)
        assertTrue("a place is free while only b runs", c.isRunning)
    }
}
