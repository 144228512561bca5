package app.grandpa

import app.feed.PattyCakeScript
import arena.ArenaScript
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
// The app clock follows the test's frames, so the scripts' thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class GrandpaActorTest {
    /** A scene that only sends grandpa into the house. */
    private class GoInScene : BaseScene("go_in") {
        override fun onStart() {
            add(createExitAction())
        }
    }

    @After
    fun disposeVillages() {
        VillageFixture.disposeAll()
    }

    @Test
    fun goingInEndsTheSceneAndThePigOrGrandmaWithThePanComeOut() {
        val village = VillageFixture()
        val grandpa = village.grandpa
        val seen = HashSet<String>()
        // The door pattern is drawn at random: 1 plain, 2 the pig runs out, 3 grandma with the pan.
        repeat(40) {
            // The pig is hidden each round, so its being visible marks this round's pattern.
            village.arena.pig.isVisible = false
            val scene = GoInScene()
            // Going in hides him, so he is shown again before each round.
            grandpa.isVisible = true
            grandpa.runScript(scene)
            // Half a second is enough for the pattern's first clip to show.
            village.tick(500)
            if (grandpa.trackAnimNames[0] == "home_in/scene") seen.add("plain")
            if (village.arena.pig.isVisible) seen.add("pig")
            val pan = { (village.arena.grandma.getCurrentScript() as? ArenaScript)?.id == "pan" }
            val withPan = pan()
            if (withPan) seen.add("pan")
            // The scene must end within 15 s in every pattern.
            assertTrue(village.runUntil(15_000L) { scene.isFinished })
            // after the pan grandma goes on with her life
            if (withPan) assertTrue(village.runUntil(30_000L) { !pan() && village.arena.grandma.script?.isRunning == true })
            assertFalse(grandpa.isVisible)
            assertTrue(grandpa.canStartTask())
        }
        assertEquals(setOf("plain", "pig", "pan"), seen)
    }

    @Test
    fun wanderComesOutOfTheHouseThenPicksAndRunsAnActivity() {
        val village = VillageFixture()
        // The pick among his own activities: a two-person scene holds the yard (no other starts)
        // and his things are in use (no inventory script).
        village.arena.interactionController.start(PattyCakeScript(village.grandpa, village.arena.grandma))
        village.grandpa.inventory.setActive(true)
        val wander = GrandpaWander()
        wander.prepareWelcome()
        village.grandpa.runScript(wander)
        village.tick(200)
        assertTrue(village.grandpa.isVisible)

        // Up to 10 minutes for the wander to come out and start an activity.
        assertTrue(village.runUntil(600_000L) { wander.subScript is BaseScene })
        val activity = wander.subScript as BaseScene
        assertEquals(activity.id, wander.activityName)
        assertTrue(activity.canRun())
        // one of his own (a fresh list draws its variant anew, so its kind is compared)
        assertNotNull(wander.createActivities().firstOrNull { it.javaClass == activity.javaClass })
    }

    @Test
    fun angryGrandpaShakesHisFistAndCalmsDownTheDoorScenesSetHimFree() {
        val village = VillageFixture()
        val grandpa = village.grandpa
        // At 0.2 his mood counts as fed up, so the random action is the fist.
        grandpa.mood.setProgress(0.2f)
        grandpa.startRandomAction()
        village.idle()
        assertTrue(grandpa.script is GrandpaSingleAction)
        // The fed-up grandpa's progress is set back to 0.05 after the fist.
        assertEquals(0.05f, grandpa.mood.progress(), 0.01f)
        // Within a minute the action must end and leave him idle.
        assertTrue(village.runUntil(60_000L) { grandpa.isIdle })
    }
}
