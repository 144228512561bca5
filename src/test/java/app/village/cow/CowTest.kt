package app.village.cow

import app.feed.GrandmaMilkingScript
import app.grandpa.VillageFixture
import arena.ActivityResult
import arena.ArenaFixture
import arena.LandscapeLevel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CowTest {
    @Test
    fun cowComesIntoTheBackyardAndWalksAcrossIt() {
        val fixture = ArenaFixture()
        val cow = fixture.spawn(CowActor(fixture.arena), "cow")
        // the UFO its wander may draw
        fixture.arena.arenaComponent.container.addChild(ufo.UfoActor(fixture.arena))
        cow.direction = 2
        fixture.run(cow, CowWanderActivity())
        // hidden at first; the visit may wait up to 10 s before the cow comes in
        var waited = 0L
        // Steps of 100 ms, capped 1 s past the longest wait, so a cow that never shows fails the
        // assert instead of looping forever.
        while (!cow.isVisible && waited < 11000L) {
            fixture.tick(cow, 100)
            waited += 100
        }
        assertTrue(cow.isVisible && cow.isStarted())
        assertEquals(LandscapeLevel.Kind.BACKYARD, cow.state2)
        val start = cow.worldX
        var walked = 0L
        // Capped at 30 s for the same reason.
        while (cow.worldX < start + 500f && walked < 30000L) {
            fixture.tick(cow, 100)
            walked += 100
        }
        // it came in behind the view's left edge and walks right, across it
        assertTrue(cow.worldX >= start + 500f)
    }

    /** The village with only the cow (and the UFO that may come for it) living, the cow come into the backyard. */
    private fun villageCow(): VillageFixture {
        val village = VillageFixture()
        with(village.arena) {
            // Every other actor's script is dropped so only the cow and its UFO act, and timings
            // depend on nothing else.
            listOf(grandpa, grandma, dog, horse, pig, tractor, yaga, witch, dragon, cat, cat2).forEach { it.disposeScript() }
            cow.startLife()
        }
        // 15 s covers the visit's wait of up to 10 s plus the cow's entry.
        assertTrue(village.runUntil(15000) { village.arena.cow.isVisible })
        return village
    }

    @Test
    @Config(instrumentedPackages = ["app.AppContext"])
    fun grandmasMilkingTakesTheCowToItsSpot() {
        val village = villageCow()
        val cow = village.arena.cow
        val milking = GrandmaMilkingScript(village.arena.grandma, cow).apply { setup() }
        village.arena.interactionController.currentInteraction = milking
        // The wander must accept the milking before any frame runs, or the interaction is never
        // taken up.
        assertEquals(ActivityResult.ACCEPT, (cow.script as CowWanderActivity).requestActivity("activity_milking"))
        // seen on the frame it takes the milking up (grandma, not milking here, then has it walk off)
        var t = 0
        // The cow is checked on the very frame it switches, in 50 ms steps, before grandma has it
        // walk off.
        while (cow.activity != "activity_milking" && t < 30000) {
            village.tick(50)
            t += 50
        }
        val spot = milking.getTarget()
        // Within 5 world units of grandma's milking spot on both axes.
        assertEquals(spot.fixedX, cow.worldX, 5f)
        assertEquals(spot.fixedZ, cow.worldZ, 5f)
        assertEquals(LandscapeLevel.Kind.BACKYARD, cow.state2)
        // and the UFO leaves once it has set the cow down
        assertTrue(village.runUntil(5000) { !village.arena.ufo.isVisible })
    }

    @Test
    @Config(instrumentedPackages = ["app.AppContext"])
    fun theUfoTakesTheCowUpAndSetsItDownAgain() {
        val village = villageCow()
        val cow = village.arena.cow
        (cow.script as CowWanderActivity).startUfoAbduction(false)
        // it is lifted where it is, out of its wander's walk
        assertTrue(village.runUntil(5000) { cow.trackAnimNames[0] == "scene/abduction/lift" })
        assertTrue(village.runUntil(10000) { !cow.isVisible })
        assertEquals("cowUfoAbduction", cow.goingActivity)
        assertTrue(village.runUntil(15000) { cow.isVisible && cow.trackAnimNames[0] == "scene/abduction/release" })
        assertEquals(LandscapeLevel.Kind.BACKYARD, cow.state2)
        // and the UFO leaves once it has set the cow down
        assertTrue(village.runUntil(5000) { !village.arena.ufo.isVisible })
        // then grandma's "milk" event has her milk it again
        assertTrue(village.arena.specialEvent("milk"))
        assertTrue(village.runUntil(30000) { cow.activity == "activity_milking" })
    }
}
