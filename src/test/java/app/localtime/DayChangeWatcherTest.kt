/*
 * Drives DayChangeWatcher in two ways: by setting TimeUtils' override time, which the watcher
 * reacts to at once, and by shifting the live clock through the timezone offset while the main
 * looper runs its midnight timer. Both tests pin the default zone to UTC first and put override,
 * offset and zone back afterwards.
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
class DayChangeWatcherTest {
    private val defaultZone = TimeZone.getDefault()

    @Before
    fun utc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun restore() {
        TimeUtils.setOverrideTime(0L)
        TimeUtils.setTimezoneOffset(0)
        TimeZone.setDefault(defaultZone)
    }

    @Test
    fun firesWhenTheDayChanges() {
        TimeUtils.setOverrideTime(TimeUtils.makeTime(2024, 3, 5, 23, 59))
        val watcher = DayChangeWatcher(Moment())
        var changes = 0
        watcher.dayChangeEvent.add { changes++ }
        TimeUtils.setOverrideTime(TimeUtils.makeTime(2024, 3, 5, 23, 59, 30))
        assertEquals(0, changes)
        // Crossing midnight into March 6 fires once with no looper idle; after dispose the next
        // midnight is ignored.
        TimeUtils.setOverrideTime(TimeUtils.makeTime(2024, 3, 6, 0, 0, 1))
        assertEquals(1, changes)
        watcher.dispose()
        TimeUtils.setOverrideTime(TimeUtils.makeTime(2024, 3, 7, 0, 0, 1))
        assertEquals(1, changes)
    }

    @Test
    fun timerFiresAtMidnightOfALiveMoment() {
        setClock(TimeUtils.makeTime(2024, 3, 5, 23, 0))
        val watcher = DayChangeWatcher(Moment())
        var changes = 0
        watcher.dayChangeEvent.add { changes++ }
        setClock(TimeUtils.makeTime(2024, 3, 6, 0, 1))
        // The clock jumped silently to 00:01, yet nothing fires within 59 minutes; by 62 minutes
        // after the 23:00 start the timer has fired once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
        assertEquals(0, changes)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        assertEquals(1, changes)
        watcher.dispose()
    }

    /** Moves the live clock to about the given time without telling anyone, as time passing does. */
    private fun setClock(time: Long) {
        // Whole minutes between the target and now, so the clock lands within a minute of the
        // given time.
        TimeUtils.setTimezoneOffset(((time - System.currentTimeMillis()) / 60000L).toInt())
    }
}
