package ufo

import action.Action
import android.os.Looper
import arena.ArenaFixture
import arena.ScriptArenaActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import village.VillageScene
import village.cat.CatWanderScript
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UfoTest {
    private fun placedUfo(fixture: ArenaFixture): UfoActor {
        val ufo = UfoActor(fixture.arena)
        fixture.arena.container.addChild(ufo)
        return ufo
    }

    @Test
    fun flightComesDownToItsAltitudeAndLeaves() {
        val fixture = ArenaFixture()
        val ufo = placedUfo(fixture)
        ufo.runScript(UfoFlightScript())
        // Loading the UFO runs on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ufo.isLoaded && ufo.isVisible)
        var lowest = Float.NEGATIVE_INFINITY
        // 400 ticks of 100 ms give the flight 40 s to come down and leave.
        repeat(400) {
            fixture.tick(ufo, 100)
            // The lowest point on screen is the largest worldY. Only visible frames count.
            if (ufo.isVisible) lowest = maxOf(lowest, ufo.worldY)
        }
        // The flight's bottom is the UFO's altitude.
        assertEquals(ufo.altitude, lowest, 0.01f)
        assertFalse(ufo.isVisible)
        assertFalse(ufo.script!!.isRunning)
        // Just after a visit an abduction is least likely.
        assertTrue(ufo.rate < 0.01f)
    }

    /** A scene whose UFO side plays a clip before it meets the actor side. */
    private class Meeting(ufo: UfoActor, actor: arena.ArenaActor, val log: MutableList<String>) : ArenaActor(ufo, actor) {
        /**
         * The casts fail if a side runs another script type than the one the scene expects.
         */
        override fun setupUfoScript(s: ScriptArenaActor) {
            s as UfoActivity
            s.addAnimation("arrive")
            s.addAction(Action())
            // Each side's callback runs only after its steps before it. The log shows when each
            // side got past them.
            s.addCallback { log.add("ufo met") }
        }

        override fun setupCatScript(s: ScriptArenaActor) {
            s as UfoSceneScript
            s.addAction(Action())
            s.addCallback { log.add("actor met") }
        }
    }

    @Test
    fun sidesGoOnOnlyWhenBothReachTheirMeeting() {
        val fixture = ArenaFixture()
        val ufo = placedUfo(fixture)
        // The UFO is loaded before the scene, so its clip can play.
        ufo.load()
        shadowOf(Looper.getMainLooper()).idle()
        val actor = fixture.spawnActor("cat")
        val log = ArrayList<String>()
        actor.runScript(object : ActivityFactory("meeting") {
            override fun createScene() = Meeting(findUfo(), actor(), log)
        })
        // After 0.5 s the 1 s clip still plays, so neither side goes on. The actor side waits too.
        fixture.tick(actor, 500)
        assertTrue(log.isEmpty())
        // The UFO's clip lasts 1 s: then both sides meet and go on.
        fixture.tick(actor, 1000)
        // The order of the two callbacks is not checked.
        assertEquals(setOf("ufo met", "actor met"), log.toSet())
    }

    @Test
    // The app clock follows the looper, so the village's scripts think at the pace of its frames.
    @Config(instrumentedPackages = ["app.AppContext"])
    fun inTheAppsVillageItsFlightsGoOnAfterTheCatsAbduction() {
        // The app reads from a local stub server. The root is cleared in finally, so other tests
        // never see it.
        domain.DefaultDomain.serverRoot = stub.LocalServer.start()
        try {
            val activity = Robolectric.buildActivity(app.MainActivity::class.java).setup().get()
            val arena = (activity.landscape.parts.single() as VillageScene).villageArena
            val ufo = arena.ufo
            fun run(seconds: Int, done: () -> Boolean) {
                // At most 4 steps of 250 ms per second; once done holds, the looper is no longer
                // idled.
                for (t in 1..4 * seconds) if (!done()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            }
            // The abduction is started only once the cat wanders.
            run(10) { arena.cat.script is CatWanderScript }
            (arena.cat.script as CatWanderScript).startAbduction()
            run(60) { ufo.script is UfoActivity }
            assertTrue(ufo.script is UfoActivity)
            run(60) { ufo.script !is UfoActivity }
            // The rate is near zero right after a visit.
            assertTrue(ufo.rate < 0.01f)
            // no other scene for the cat meanwhile (each would start the UFO's pause again)
            arena.cat.busyEvent.set(true)
            // a flight comes within the 15 minutes its life pauses at most
            run(16 * 60) { ufo.isVisible && (ufo.script?.subScript is UfoFlightScript) }
            assertTrue(ufo.isVisible && ufo.script?.subScript is UfoFlightScript)
        } finally {
            domain.DefaultDomain.serverRoot = null
        }
    }
}
