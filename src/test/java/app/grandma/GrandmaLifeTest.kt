package app.grandma

import android.os.Looper
import app.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import village.VillageArena
import village.VillageScene
import java.time.Duration

/** Grandma's life in the village the launcher shows. */
@RunWith(RobolectricTestRunner::class)
// The app clock follows the looper, so the village's scripts think at the pace of its frames.
@Config(instrumentedPackages = ["app.AppContext"])
@LooperMode(LooperMode.Mode.PAUSED)
class GrandmaLifeTest {
    @After
    fun tearDown() {
        // Cleared so a later test does not reach the stub server this test started.
        domain.DefaultDomain.serverRoot = null
    }

    /** What is seen at a quarter second: her clip, the door's, whether it is open, whether she walks. */
    private data class Seen(val clip: String?, val door: String?, val open: Boolean, val walking: Boolean)

    @Test
    fun herLifeStartsAtTheDoorAndTakesHerToTheBenchToSitOnIt() {
        domain.DefaultDomain.serverRoot = stub.LocalServer.start()
        val looper = shadowOf(Looper.getMainLooper())
        // the app is started again until her first pick is the bench; what she did meanwhile is kept
        var bench: GrandmaBenchScript? = null
        val seen = ArrayList<Seen>()
        lateinit var arena: VillageArena
        /**
         * Her first pick is drawn, so the app is launched up to 60 times until that pick is the
         * bench.
         */
        for (start in 1..60) {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            arena = (controller.get().landscape.parts.single() as VillageScene).villageArena
            val g = arena.grandma
            // Only the launch that picks the bench is asserted, so earlier launches' frames are
            // dropped.
            seen.clear()
            // Up to 240 quarter seconds, or 60 s, per launch. The loop stops at the wander's first
            // pick.
            for (t in 1..240) {
                looper.idleFor(Duration.ofMillis(250))
                seen.add(Seen(g.trackAnimNames[0], arena.door.spineObject.state.getCurrent(0)?.animationName, arena.door.isDoorOpen(), g.isMoving()))
                if ((g.script as? GrandmaWanderScript)?.subScript != null) break
            }
            bench = (g.script as? GrandmaWanderScript)?.subScript as? GrandmaBenchScript
            if (bench != null) break
            // A launch that did not pick the bench has its landscape disposed and its activity
            // torn down before the next launch.
            controller.get().landscape.dispose()
            controller.pause().stop().destroy()
        }
        val g = arena.grandma
        // she comes out through the door, which opens and closes again, then she walks
        assertEquals("$seen", "home_out/home_out" to "grandma/open_home_out", seen.first().clip to seen.first().door)
        val opened = seen.indexOfFirst { it.open }
        assertTrue("$seen", opened >= 0 && seen.drop(opened).any { !it.open } && seen.any { it.walking })
        // and sits on the bench, where its place is
        for (t in 1..240) if (g.trackAnimNames[0] != "bench/idle") looper.idleFor(Duration.ofMillis(250))
        assertEquals("bench/idle", g.trackAnimNames[0])
        /**
         * Her place must be within 1 unit of where the bench target puts her.
         */
        val (place, _) = checkNotNull(bench).getTarget()!!.resolvePlacement(g)
        assertEquals(place.values[0], g.worldX, 1f)
        assertEquals(place.values[1], g.worldZ, 1f)
    }

    @Test
    fun herTakeOutPutsTheBowlOutBesideTheDoorAndTheCatDrinksFromItByItsOwnPick() {
        domain.DefaultDomain.serverRoot = stub.LocalServer.start()
        val looper = shadowOf(Looper.getMainLooper())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val arena = (activity.landscape.parts.single() as VillageScene).villageArena
        // the UFO may not take the cat meanwhile: it is busy for it
        arena.cat.busyEvent.set(true)
        // given as she comes out of the door, before her wander's first pick (which may put it out)
        looper.idleFor(Duration.ofMillis(250))
        arena.grandma.runScript(MilkBowlServeScript("take_out"))
        // Up to 8 quarter seconds, or 2 s, for the bowl to attach.
        for (t in 1..8) if (!arena.bowlController.isBowlAttached()) looper.idleFor(Duration.ofMillis(250))
        // out during her clip, full, at spot 2 plus the bowl's offset
        assertEquals("bowl_milk/take_out", arena.grandma.trackAnimNames[0])
        assertTrue(arena.bowlController.isBowlAttached() && arena.bowlController.getFillLevel() == 1f)
        val bowl = arena.bowlController.getOrCreateBowl()
        val place = arena.spots.getSpot(2).position
        // Spot 2's position plus an offset of 43 in x and 55 in z, each within 1 unit.
        assertEquals(place.values[0] + 43f, bowl.worldX, 1f)
        assertEquals(place.values[1] + 55f, bowl.worldZ, 1f)
        // the cat's idle pick takes it to the bowl, where it drinks
        for (t in 1..4 * 600) {
            if (arena.cat.getCurrentScript() is village.cat.CatDrinkMilkBehavior && arena.bowlController.getFillLevel() < 0.9f) break
            looper.idleFor(Duration.ofMillis(250))
        }
        assertFalse(arena.bowlController.getFillLevel() == 1f)
        assertTrue(arena.cat.getCurrentScript() is village.cat.CatDrinkMilkBehavior)
    }
}
