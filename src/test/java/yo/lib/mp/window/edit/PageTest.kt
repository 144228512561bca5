/*
 * Checks NativePage's life cycle on an EditLandscapeController with a subclass that counts its
 * start and finish hooks. Done, cancel through the host's back action, and finish with an error
 * each fire onFinish once, carrying the error and the cancelled flag. Starting or finishing out of
 * turn throws an Error with a fixed message and fires nothing.
 */
package yo.lib.mp.window.edit

import app.AppContext
import java.io.File
import nativeui.NativeEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.core.RsError
import yo.lib.mp.window.LandscapeWindow

@RunWith(RobolectricTestRunner::class)
class PageTest {
    private class CountingPage : NativePage() {
        var starts = 0
        var finishes = 0
        override fun doStart() {
            starts++
        }

        override fun doFinish() {
            finishes++
        }
    }

    /**
     * Every page a test starts runs on this one host, and the back action reaches the page started
     * last.
     */
    private val host = EditLandscapeController(LandscapeWindow(AppContext.mainController(), NativeEditor()), "l1", File("build"))

    private fun started(): Pair<CountingPage, MutableList<Pair<RsError?, Boolean>>> {
        val page = CountingPage()
        val events = ArrayList<Pair<RsError?, Boolean>>()
        // isCancelled is read while the event is dispatched, so each record holds the state at
        // finish time.
        page.onFinish.add { e -> events.add(Pair(e, page.isCancelled)) }
        host.startPage(page)
        return Pair(page, events)
    }

    @Test
    fun doneCancelAndErrorFinishOnceAndAreToldApart() {
        val (done, doneEvents) = started()
        assertTrue(done.isRunning)
        done.done()
        assertEquals(listOf(Pair(null, false)), doneEvents)
        assertFalse(done.isRunning)
        assertEquals(1, done.finishes)

        val (cancelled, cancelEvents) = started()
        // This cancels the page just started, so this call is what finishes `cancelled`.
        host.onBackAction()
        assertEquals(listOf(Pair(null, true)), cancelEvents)

        val (failed, failEvents) = started()
        val error = RsError("io", "Disk full")
        failed.finish(error)
        assertEquals(listOf(Pair(error, false)), failEvents)
        // The hook counts are checked after later pages have run, to show that each page's
        // doFinish ran only once.
        assertEquals(1, cancelled.finishes)
        assertEquals(1, failed.finishes)
    }

    @Test
    fun finishingOrStartingTwiceThrowsAndDispatchesNothing() {
        val (page, events) = started()
        try {
            page.start()
            fail("started twice")
        } catch (e: Error) {
            // Only the message is checked; starts staying at 1 shows that doStart was not called
            // again.
            assertEquals("Already running", e.message)
        }
        assertEquals(1, page.starts)
        page.cancel()
        try {
            page.done()
            fail("finished twice")
        } catch (e: Error) {
            assertEquals("Not running", e.message)
        }
        // The failed done() added no event, so only the cancel's event is recorded.
        assertEquals(1, events.size)
        // A restarted page is no longer counted as cancelled.
        page.start()
        page.done()
        // events[1] comes from the restarted page's done(), and it carries false.
        assertEquals(false, events[1].second)
    }
}
