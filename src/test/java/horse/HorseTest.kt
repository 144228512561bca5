package horse

import android.os.Looper
import arena.ArenaFixture
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PointerEvent

@RunWith(RobolectricTestRunner::class)
class HorseTest {
    private fun placedHorse(fixture: ArenaFixture): Horse {
        val horse = Horse(fixture.arena)
        fixture.arena.arenaComponent.container.addChild(horse)
        return horse
    }

    @Test
    fun tapsCycleTheCoatWhileOnStage() {
        val fixture = ArenaFixture()
        val horse = placedHorse(fixture)
        horse.test()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(horse.isLoaded)
        assertEquals("grey", horse.skinName)
        val coats = (1..4).map {
            horse.tap(PointerEvent(PointerEvent.UP, 0f, 0f))
            horse.skinName
        }
        assertEquals(listOf("black", "white", "brown", "grey"), coats)

        // Off the stage a tap changes nothing.
        horse.parent!!.removeChild(horse)
        horse.tap(PointerEvent(PointerEvent.UP, 0f, 0f))
        assertEquals("grey", horse.skinName)
    }

    @Test
    fun idleScriptGrazesUntilStopped() {
        val fixture = ArenaFixture()
        val horse = placedHorse(fixture)
        horse.startLife()
        shadowOf(Looper.getMainLooper()).idle()
        fixture.tick(horse, 100)
        val graze = horse.overrideState!!
        assertEquals("graze/walk", graze.name)
        assertEquals(0.2f, graze.speed)
        assertTrue(horse.script is StartScript)

        horse.disposeScript()
        fixture.tick(horse, 100)
        assertNull(horse.overrideState)
    }

    @Test
    fun transitionDelaysTakeTheFirstMatchingRule() {
        val script = HorseScript()
        assertEquals(0.2f, script.getTransitionDelay("walk/default", "walk/turn"))
        assertEquals(0.8f, script.getTransitionDelay("walk/default", Horse.specialAnimations[2]))
        assertEquals(0.4f, script.getTransitionDelay("run/end", Horse.specialAnimations[0]))
        assertEquals(0.2f, script.getTransitionDelay("walk/end", Horse.specialAnimations[0]))
    }
}
