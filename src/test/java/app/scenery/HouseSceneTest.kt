/*
 * Builds a HouseScene inside a plain Landscape over a 620×400 view whose house clip holds decor_mc
 * and a clock clip with minute_mc, then checks the actors the scene adds and the stage tracks it
 * sets up. The assertions cover decor placement, two garlands spanning the scene width, a clock
 * hand that follows local time after one frame, and the two doors on track w14 with their clips,
 * positions and ordering.
 */
package app.scenery

import app.AppContext
import app.localtime.TimeUtils
import clock.ClockActor
import decor.Decor
import festive.GarlandActor
import house.DoorActor
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import track.ActorCommand

@RunWith(RobolectricTestRunner::class)
class HouseSceneTest {
    @Test
    fun buildsItsDecorGarlandsClockAndDoors() {
        val renderer = PixiRenderer("test", AppContext.mainController())
        renderer.resize(620f, 400f)
        val view = LandscapeView(LandscapeContext(renderer, SoundPlayer(RuntimeEnvironment.getApplication())))
        renderer.stage.addChild(view)
        val decorClip = DisplayObject().also { it.name = "decor_mc" }
        val minuteHand = DisplayObject().also { it.name = "minute_mc" }
        val clockClip = DisplayObjectContainer().apply { name = "clock"; addChild(minuteHand) }
        view.addChild(DisplayObjectContainer().apply { name = "house"; addChild(decorClip); addChild(clockClip) })
        val landscape = Landscape(view)
        val scene = HouseScene("house")
        landscape.addPart(scene)

        // decor, two garlands and the clock, across the scene's 310 units
        assertTrue(scene.children.any { it is Decor } && scene.children.any { it is ClockActor })
        // The decor clip ends up at x = 228 once the scene part is added.
        assertEquals(228f, decorClip.x, 1e-4f)
        val garlands = scene.children.filterIsInstance<GarlandActor>()
        assertEquals(listOf("garlandStatic", "garland"), garlands.map { it.name })
        // The animated garland is half transparent and drawn above the static one.
        assertEquals(0.5f, garlands[1].alpha, 0f)
        assertTrue(garlands[1].zIndex > garlands[0].zIndex)
        assertTrue(garlands.all { it.width == 310f })
        renderer.tick(16L)
        // After one 16 ms tick the minute hand matches the minute fraction times 6; the tolerance
        // of 1 covers time passing between the tick and the check.
        assertEquals(TimeUtils.getMinuteFraction(TimeUtils.getCurrentLocalTime()) * 6f, minuteHand.rotation, 1f)

        // the tracks, the hall leading on to w2, and both doors on w14, the side one turned behind
        val stage = landscape.getStage()
        // Track w1 holds a single ActorCommand sending on to w2, and w7 branches to w8 and w9.
        assertEquals("w2", (stage.getTrack("w1").items.single() as ActorCommand).target)
        assertEquals(listOf("w8", "w9"), stage.getTrack("w7").links)
        val doors = stage.getTrack("w14").items.map { it as DoorActor }
        assertEquals(listOf(scene.door1, scene.door2), doors)
        assertEquals("door_open-02", scene.door1.openAnimName)
        assertEquals("door_close-01", scene.door2.closeAnimName)
        // the view is twice the scene's width: door1 at (552, 1030) scene units
        assertEquals(1104f, scene.door1.position.x, 1e-3f)
        assertEquals(2060f, scene.door2.position.y, 1e-3f)
        // The side door is turned 120 degrees and given a lower zIndex than door1.
        assertEquals(120f, scene.door2.shape.angle, 0f)
        assertTrue(scene.door2.zIndex < scene.door1.zIndex)
    }
}
