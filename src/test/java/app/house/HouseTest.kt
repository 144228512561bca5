/*
 * Builds a small stage for the house part: an 800×600 renderer, a landscape view holding a
 * house_mc clip with a lantern clip inside, an OrientalLandscape over that view, and a House added
 * to it. Tests push the wind with blow, run renderer frames, then read the house angle and the
 * lantern clip's rotation, child visibility and scale. The clip tree is attached to the view
 * before the landscape and the house part are created.
 */
package app.house

import app.AppContext
import landscape.LandscapeContext
import landscape.LandscapeView
import oriental.OrientalLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer

@RunWith(RobolectricTestRunner::class)
class HouseTest {
    private val renderer = PixiRenderer("test", AppContext.mainController())
    private val context = LandscapeContext(renderer, SoundPlayer(RuntimeEnvironment.getApplication()))
    private val view = LandscapeView(context)
    private val lanternClip = DisplayObjectContainer().apply {
        name = "lantern1_mc"
        addChild(DisplayObject().also { it.name = "on_mc" })
        addChild(DisplayObject().also { it.name = "off_mc" })
        addChild(DisplayObject().also { it.name = "body_mc" })
    }
    private val landscape: OrientalLandscape
    private val house = House()

    init {
        renderer.resize(800f, 600f)
        renderer.stage.addChild(view)
        view.addChild(DisplayObjectContainer().apply { name = "house_mc"; addChild(lanternClip) })
        landscape = OrientalLandscape(view)
        landscape.addPart(house)
    }

    /**
     * Each frame is one renderer tick of 16 ms, so frames(30) covers 480 ms.
     */
    private fun frames(n: Int) = repeat(n) { renderer.tick(16L) }

    /** The wind blows at [speed] m/s (it leans things at two degrees per m/s). */
    private fun blow(speed: Float) {
        val wind = landscape.getWind()
        wind.baseSpeed = speed
        wind.step(16L)
    }

    @Test
    fun tiltsWithTheWindAndSwingsItsLantern() {
        frames(2)
        assertTrue(lanternClip.getChildByName("off_mc").isVisible)
        assertFalse(lanternClip.getChildByName("on_mc").isVisible)

        // The angle is read again right after blow with no frame in between, so the single wind
        // step alone must move it.
        val before = house.angle
        blow(3f)
        assertTrue(house.angle > before)
        // the lantern hangs against the tilt and swings there
        frames(30)
        assertTrue(lanternClip.rotation < 0f)

        // a lantern that moves shows the lamp once the lights are on
        context.lights.setOn(true)
        blow(-3f)
        frames(5)
        assertTrue(lanternClip.getChildByName("on_mc").isVisible)
        // With the lights on and the wind turned, the lamp child shows and the body child sits at
        // scale 0.4, checked to within 1e-6.
        assertEquals(0.4f, lanternClip.getChildByName("body_mc").scale, 1e-6f)
    }

    @Test
    fun neverTiltsPastEightDegrees() {
        // Sixty steps at 20 m/s would lean 40 degrees at two degrees per m/s, yet the angle must
        // end just under or at 8.
        for (gust in 0 until 60) blow(20f)
        assertTrue(house.angle > 7.9f)
        assertTrue(house.angle <= 8f)
    }
}
