/*
 * Runs Timer on the Robolectric main looper, advancing it by set amounts. An endless 100 ms timer
 * ticks three times in 350 ms, at 100, 200 and 300, and not at all after stop. A timer limited to
 * two repeats stops itself, reports a count of 2 and fires onFinish once.
 */
package app.localtime

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun ticksUntilStoppedOrUntilTheRepeatCount() {
        val endless = Timer(100)
        var ticks = 0
        endless.tickEvent.addListener { _: Timer -> ticks++ }
        endless.start()
        advance(350)
        assertEquals(3, ticks)
        endless.stop()
        advance(500)
        assertEquals(3, ticks)

        val twice = Timer(100, 2)
        var finished = 0
        twice.onFinish.addListener { _: Timer -> finished++ }
        twice.start()
        advance(1000)
        assertEquals(2, twice.currentCount)
        assertEquals(1, finished)
        assertFalse(twice.isRunning)
    }
}
