/*
 * Checks that a LightToggle attached to a lamp container follows the landscape context's light
 * state: with the lights on, the "light_on" and "glow" children show and "light_off" hides, and
 * with them off it is the reverse. Each switch sets the lights and then dispatches a change delta
 * whose light flag is set.
 */
package app.ui.light

import app.AppContext
import landscape.LandscapeContext
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta

@RunWith(RobolectricTestRunner::class)
class LightToggleTest {
    /**
     * The lamp's three children differ only by these names, so the toggle has to tell them apart
     * by name.
     */
    private fun child(name: String) = DisplayObject().also { it.name = name }

    @Test
    fun switchesTheLampWithTheLandscapesLightState() {
        val context = LandscapeContext(PixiRenderer("test", AppContext.mainController()), SoundPlayer(RuntimeEnvironment.getApplication()))
        val on = child("light_on")
        val off = child("light_off")
        val glow = child("glow")
        val lamp = DisplayObjectContainer().apply { addChild(on); addChild(off); addChild(glow) }
        LightToggle(context, 0.5f).attach(lamp)

        context.lights.setOn(true)
        context.dispatchChange(LandscapeContextDelta().also { it.light = true })
        assertTrue(on.isVisible && glow.isVisible)
        assertFalse(off.isVisible)
        // lit sprites take the light's tint, the glow the very same one
        val lit = checkNotNull(on.colorTransform)
        // The third component below 1 shows that a real tint was applied, not an identity
        // transform.
        assertTrue(lit[2] < 1f)
        assertSame(lit, glow.colorTransform)

        context.lights.setOn(false)
        context.dispatchChange(LandscapeContextDelta().also { it.light = true })
        assertFalse(on.isVisible || glow.isVisible)
        assertTrue(off.isVisible)
        // Compared value by value with zero tolerance, not by identity: the unlit sprite keeps the
        // same tint numbers the lit ones had.
        assertArrayEquals(lit, checkNotNull(off.colorTransform), 0f)
    }
}
