/*
 * Feeds LocalTimeMonitor a two-event day, day from 6:00 and evening from 18:00, and records each
 * state it reports in states. Times come either from a fixed Moment or from the live clock, moved
 * silently with the timezone offset while the main looper is idled past each switch. The listener
 * is attached before setEvents, so the state reported when the events are set is recorded too.
 */
package app.localtime

import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class LocalTimeMonitorTest {
    private val defaultZone = TimeZone.getDefault()
    private val states = mutableListOf<String>()

    @Before
    fun utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun restore() {
        TimeUtils.setTimezoneOffset(0)
        TimeZone.setDefault(defaultZone)
    }

    /**
     * Events are listed out of hour order, 18 before 6, and a new mutable list is made for each
     * monitor.
     */
    private fun events() = mutableListOf(LocalTimeMonitorEvent(18f, "evening"), LocalTimeMonitorEvent(6f, "day"))

    private fun monitor(moment: Moment): LocalTimeMonitor {
        val monitor = LocalTimeMonitor(moment)
        monitor.changed.add { states.add(it.state) }
        monitor.setEvents(events())
        return monitor
    }

    @Test
    fun firesTheStateActiveAtTheHour() {
        val today = TimeUtils.startOfDay(System.currentTimeMillis())
        setClock(today + hours(7.5))
        val monitor = monitor(Moment())
        assertEquals(listOf("day"), states)
        setClock(today + hours(18.5))
        // From 7:30 the 18:00 switch is 10.5 hours away, and 11 h 2 min covers it; the next idle
        // of 12 h 2 min likewise passes 6:00 the next day.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11 * 60 + 2))
        assertEquals(listOf("day", "evening"), states)
        setClock(today + hours(24 + 6.5))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12 * 60 + 2))
        assertEquals(listOf("day", "evening", "day"), states)
        assertEquals("day", monitor.getCurrentState())
        monitor.dispose()
        setClock(today + hours(24 + 18.5))
        // After dispose a full day passes an 18:00 switch without adding a fourth state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(24))
        assertEquals(3, states.size)
    }

    @Test
    fun beforeTheFirstEventTheLastOneIsActive() {
        // 3:00 is before the day's first event at 6:00, so the evening state from 18:00 is active.
        monitor(Moment(TimeUtils.makeTime(2024, 3, 5, 3, 0)))
        assertEquals(listOf("evening"), states)
    }

    @Test
    fun aShorterListAfterALongerOneIsSearchedFromItsStart() {
        val monitor = monitor(Moment(TimeUtils.makeTime(2024, 3, 5, 19, 0)))
        // At 19:00 the monitor showed evening; the one-item list makes day the state.
        monitor.setEvents(mutableListOf(LocalTimeMonitorEvent(6f, "day")))
        assertEquals(listOf("evening", "day"), states)
    }

    /**
     * Hours to milliseconds, e.g. 7.5 h gives 27,000,000 ms.
     */
    private fun hours(h: Double): Long = (h * 3600000).toLong()

    /** Moves the live clock to about the given time without telling anyone, as time passing does. */
    private fun setClock(time: Long) {
        TimeUtils.setTimezoneOffset(((time - System.currentTimeMillis()) / 60000L).toInt())
    }
}
