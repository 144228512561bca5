/*
 * Boots the launcher activity under Robolectric and adds a part to its landscape. It then lets the
 * main looper run for 500 ms of fake time, during which the frame ticker must call the part's
 * onUpdate at least ten times. The remaining checks tie the part's container to the landscape view
 * and the projector centre to the renderer width.
 */
package landscape

import android.os.Looper
import app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import scene.LandscapeBase
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LandscapeHostTest {
    private class CountingPart : LandscapeBase("part") {
        var updates = 0

        init {
            setAutoUpdate(true)
        }

        override fun onUpdate() {
            updates++
        }
    }

    @Test
    fun theLauncherShowsALandscapeDrivenByTheFrameTicker() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val part = CountingPart()
        activity.landscape.addPart(part)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertTrue(part.isAttached)
        assertSame(activity.landscape.view, part.container.parent)
        assertTrue("updates=${part.updates}", part.updates >= 10)
        val renderer = activity.landscape.context.renderer
        assertTrue(renderer.ticker.timeMs >= 300)
        assertTrue(renderer.width > 0)
        // A delta of 0 asks for an exact match, so a width of 1080 must give a centerX of exactly
        // 540.0.
        assertEquals(renderer.width / 2f, activity.landscape.projector.centerX, 0f)
    }
}
