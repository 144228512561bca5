/*
 * Exercises the horse actor: tap-driven coat changes while it is on stage, the start script's
 * grazing override and its removal, transition delays, hoof sounds during a walk, and a full cart
 * ride in the village. The main looper is idled after starting or testing the horse so that the
 * work it queued there, such as loading, gets done. Simulated time moves only through the
 * fixtures' tick and runUntil.
 */
package horse

import android.os.Looper
import app.command.GoCommand
import app.grandpa.GrandpaScript
import app.grandpa.GrandpaWander
import app.grandpa.VillageFixture
import arena.ArenaFixture
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.PointerEvent
import sound.SoundPlayer
import spine.actor.SpineActor

@RunWith(RobolectricTestRunner::class)
class HorseTest {
    /**
     * Adds the horse to the arena container, since the taps below only have an effect while the
     * horse is on stage.
     */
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
        // Four taps go through the other three coats and then back to grey, so the coats form a
        // cycle of four.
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
        // The start script plays grazing as an override state at speed 0.2.
        val graze = horse.overrideState!!
        assertEquals("graze/walk", graze.name)
        assertEquals(0.2f, graze.speed)
        assertTrue(horse.script is StartScript)

        // Disposing the script removes the override on the next tick.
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

    @Test
    fun hoovesSoundWhileItWalks() {
        val fixture = ArenaFixture()
        val horse = placedHorse(fixture)
        horse.test()
        shadowOf(Looper.getMainLooper()).idle()
        // the walk clip's hoof event, as the horse's skeleton carries it
        horse.spineObject.stateData.addEvent("walk/default", 500, "snd")
        // the walk starts from a still horse, as the cart's does
        horse.resetAllTracks()
        val walk = DefaultScript()
        walk.add(GoCommand(Vector2(horse.worldX + 300f, horse.worldZ)))
        horse.runScript(walk)
        fixture.tick(horse, 2500)
        // The player's private soundIds map is read by reflection and shows which sound files have
        // been loaded.
        @Suppress("UNCHECKED_CAST")
        val played = SoundPlayer::class.java.getDeclaredField("soundIds").apply { isAccessible = true }
            .get(fixture.context.soundPlayer) as Map<String, Int>
        // At least one file from hoof_1.ogg to hoof_7.ogg has been loaded.
        assertTrue("${played.keys}", played.keys.any { it.matches(Regex("hoof_[1-7]\\.ogg")) })
    }

    @Test
    @Config(instrumentedPackages = ["app.AppContext"])
    fun grandpaDrivesTheCartAcrossTheRoadThenWalksAgain() {
        val village = VillageFixture()
        val arena = village.arena
        assertTrue(arena.specialEvent("cart"))
        // The lookup runs again on every call, so it reflects the cart being added to the stage
        // and later taken off.
        val cart = { arena.container.children.firstOrNull { it.name == "cart" } as SpineActor? }
        // Waits up to 5000 ms for the cart sub-script and a visible cart.
        assertTrue(village.runUntil(5000) { arena.horse.script?.subScript is HorseCartScript && cart()?.isVisible == true })
        // grandpa and the horse are drawn in the cart's slots, and the cart goes with the horse
        assertTrue(!arena.grandpa.isVisible && !arena.horse.isVisible)
        val x = arena.horse.worldX
        village.tick(1000)
        // After a 1000 ms tick the horse has moved, and the cart's x matches the horse's.
        assertNotEquals(x, arena.horse.worldX)
        assertEquals(arena.horse.worldX, cart()!!.worldX)
        // out of the view the ride ends: the horse is itself again, back on its pasture living, the cart gone from the stage, and grandpa is free (the cart's end sets him wandering)
        assertTrue(village.runUntil(20000) { arena.horse.script is StartScript })
        assertEquals(arena.spots.getPasture().getKind(), arena.horse.state2)
        assertNull(cart())
        assertTrue("${arena.grandpa.script}", arena.horse.isVisible && arena.grandpa.script.let { it is GrandpaWander || it is GrandpaScript })
    }
}
