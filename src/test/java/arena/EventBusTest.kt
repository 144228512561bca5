/*
 * Exercises the event bus through its three delivery paths: delayed events queued on the main
 * looper, sticky events replayed to listeners that register later, and cancellation of pending
 * delayed events. Robolectric's main-looper shadow stands in for real time, so delayed delivery
 * happens only when the test idles the looper. One recorder listens throughout, so its list
 * accumulates every delivery across the stages.
 */
package arena

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    /**
     * Keeps the type of each event it hears, in arrival order. The cast fails if the bus ever
     * passes a non-event object.
     */
    private class Recorder : EventBus.Listener {
        val types = ArrayList<String>()
        override fun onEvent(event: Any?) {
            types.add((event as EventBus.Event).type)
        }
    }

    @Test
    fun dispatchesDelayedAndStickyEventsAndCancelsThem() {
        val bus = EventBus()
        val early = Recorder()
        bus.addListener("appear", early)
        bus.addListener("bell", early)

        bus.dispatch(EventBus.Event("bell", null), 500)
        assertTrue(bus.hasPendingEvent("bell"))
        assertTrue(early.types.isEmpty())
        // Idling the looper for 600 ms passes the 500 ms delay, which runs the queued delivery on
        // the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("bell"), early.types)
        assertFalse(bus.hasPendingEvent("bell"))

        // a sticky event reaches listeners that come later
        bus.dispatch(EventBus.Event("appear", null, isSticky = true))
        val late = Recorder()
        bus.addListener("appear", late)
        assertEquals(listOf("bell", "appear"), early.types)
        assertEquals(listOf("appear"), late.types)
        // a listener may take the sticky event back while it hears it on registering
        val taker = object : EventBus.Listener {
            // Removes the sticky event from inside its own replay. The later hasPendingEvent check
            // shows that a removal made during registration still takes effect.
            override fun onEvent(event: Any?) = bus.removeStickyEvents("appear")
        }
        bus.addListener("appear", taker)
        assertFalse(bus.hasPendingEvent("appear"))

        // a cancelled delayed event is never delivered
        bus.dispatch(EventBus.Event("bell", null), 500)
        // The event is cancelled before the looper is idled, so the 600 ms idle after it finds
        // nothing to deliver and the recorder's list stays the same.
        bus.cancelEvents("bell")
        assertFalse(bus.hasPendingEvent("bell"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(listOf("bell", "appear"), early.types)
    }
}
