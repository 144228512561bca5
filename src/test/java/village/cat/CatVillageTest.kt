package village.cat

import app.grandpa.VillageFixture
import animal.behavior.GoTargetAnimal
import app.feed.KnittingActivity
import arena.EventBus
import arena.LandscapeLevel.LevelId
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import rs.lib.mp.gl.actor.ActorScript
import village.DogWanderAction

@RunWith(RobolectricTestRunner::class)
// The app clock follows the test's frames, so the scripts' thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class CatVillageTest {
    /** The village with its cat loaded, and the clips the cat's body track plays from now on. */
    private class Village {
        val fixture = VillageFixture()
        val cat: CatActor = fixture.arena.cat
        val clips = ArrayList<String>()

        init {
            // Only the cat lives here: the others' own lives would run alongside it.
            with(fixture.arena) {
                listOf(grandpa, grandma, dog, horse, cow, pig, tractor, ufo, yaga, witch, dragon, cat2).forEach { it.disposeScript() }
            }
            // The cat is loaded before any test runs its scripts.
            cat.loadAsync { }
            fixture.idle()
        }

        /** Ticks until [done] or [ms] have passed, noting each new body clip. */
        fun run(ms: Long, done: () -> Boolean = { false }): Boolean {
            var left = ms
            // done is checked before each tick and once more at the end, so a timeout returns
            // false.
            while (left > 0 && !done()) {
                fixture.tick(50)
                val name = cat.trackAnimNames[0]
                if (!name.isNullOrEmpty() && clips.lastOrNull() != name) clips.add(name)
                left -= 50
            }
            return done()
        }

        /** Whether the clips starting with [expected] have played, in that order. */
        fun played(expected: List<String>): Boolean {
            var from = 0
            for (clip in expected) {
                val at = clips.subList(from, clips.size).indexOfFirst { it.startsWith(clip) }
                if (at < 0) return false
                from += at + 1
            }
            return true
        }
    }

    @Test
    fun theCatWandersOnItsOwn() {
        val village = Village()
        assertTrue(village.run(5000) { village.cat.script is CatWanderScript })
        val wander = village.cat.script as CatWanderScript
        village.run(60000)
        assertTrue(wander.isRunning)
        assertTrue(village.clips.toString(), village.clips.any { it.startsWith("walk/") })
    }

    @Test
    fun theCatWandersOnAfterLeavingTheView() {
        val village = Village()
        // The cat must also have a level before it is sent anywhere.
        assertTrue(village.run(5000) { village.cat.script is CatWanderScript && village.cat.state != LevelId.undefined })
        val wander = village.cat.script as CatWanderScript
        // off the view, as a lost fight sends it
        wander.add(GoTargetAnimal(DogWanderAction(village.cat)))
        assertTrue(village.run(60000) { !village.cat.isVisible })
        // it shows again (unless the wander's UFO, which has no life here to set it down, took it)
        assertTrue(village.run(600_000) { wander.isRunning && (village.cat.isVisible || village.cat.getCurrentScript() is CatUfoAbduction.CatUfoAbductionFactory) })
    }

    @Test
    fun afterKnittingTheCatWalksOffAndWandersOn() {
        val village = Village()
        val arena = village.fixture.arena
        assertTrue(arena.specialEvent("clew"))
        assertTrue(village.run(120_000) { arena.cat.getCurrentScript() is KnittingActivity.CatSpawner.CatKnitActivity.CatKnitIdleActivity })
        // at the knitting's end it walks off, at a cat's pace, and its wander goes on
        assertTrue(village.run(300_000) { arena.cat.getCurrentScript() is KnittingActivity.CatSpawner.CatKnitActivity })
        assertTrue(village.run(10_000) { arena.cat.getCurrentScript() !is KnittingActivity.CatSpawner.CatKnitActivity })
        // Once knitting is over, no activity is left on the cat and its wander is the running
        // script.
        assertTrue(village.cat.script is CatWanderScript && village.cat.activity == null)
    }

    @Test
    fun theWanderingCatsAbductionBringsTheUfo() {
        val village = Village()
        assertTrue(village.run(5000) { village.cat.script is CatWanderScript })
        (village.cat.script as CatWanderScript).startAbduction()
        // the UFO's scene, not a fight with the black cat
        assertTrue(village.clips.toString(), village.run(40000) { village.played(listOf("scene/ufo/start")) })
        // A fight would set cat2's activity to cat_fight.
        assertTrue(village.fixture.arena.cat2.goingActivity != "cat_fight")
    }

    @Test
    fun theUfoLetsTheCatGoWhenItsSceneEnds() {
        val village = Village()
        // half of the scenes take the cat, which is then busy until the scene ends (here as a new life ends it)
        repeat(20) {
            // Every run has to leave the cat free. If half the runs take it, twenty runs leave
            // about one chance in a million that none does.
            village.cat.runScript(CatUfoAbduction.CatUfoAbductionFactory())
            village.cat.disposeScript()
            assertFalse(village.cat.busyEvent.get())
        }
    }

    @Test
    fun theUfoHidesTheCatItTakesUntilItSetsItDown() {
        val village = Village()
        // half of the scenes take the cat (busy from the scene's start)
        for (i in 1..20) {
            village.cat.runScript(CatUfoAbduction.CatUfoAbductionFactory())
            // The loop stops at the first scene that takes the cat.
            if (village.cat.busyEvent.get()) break
        }
        assertTrue(village.run(30000) { !village.cat.isVisible })
        assertTrue(village.cat.isHiddenFlag)
        // The ufo_cat event sets the cat down, and the idle lets that take effect.
        assertTrue(village.fixture.arena.specialEvent("ufo_cat"))
        village.fixture.idle()
        assertFalse(village.cat.isHiddenFlag)
    }

    @Test
    fun theCatFightFreesBothCats() {
        val village = Village()
        val arena = village.fixture.arena
        assertTrue(arena.specialEvent("cat_fight"))
        // The fight's activity must reach the cat within 10 s.
        assertTrue(village.run(10000) { arena.cat.activity == "cat_fight" })
        // whoever wins, both cats leave the fight free
        assertTrue(village.clips.toString(), village.run(30000) { arena.cat.activity == null && arena.cat2.activity == null })
    }

    @Test
    fun eachVillageBehaviourPlaysItsScene() {
        // behaviour, what the village must offer first, the clips it must play in order
        val cases = listOf<Triple<() -> ActorScript, (Village) -> Unit, List<String>>>(
            Triple({ CatDrinkMilkBehavior() }, { it.fixture.arena.bowlController.requestBowl() }, listOf("scene/drink_milk/start", "scene/drink_milk/loop")),
            Triple({ CatFishingScript() }, { it.fixture.arena.eventBus.dispatch(EventBus.Event("fishing", null, isSticky = true)) }, listOf("pose_change/stand_to_sit", "sit/default")),
            Triple({ CatGrandmaScript() }, { }, listOf("idle/yawns_in_profile")),
            Triple({ CatOnTreeScript() }, { it.cat.direction = 1 }, listOf("scene/tree/up", "scene/tree/idle", "scene/tree/down")),
            Triple({ CatRoofLifeScene() }, { }, listOf("scene/on_roof/start", "scene/on_roof/turn_sit")),
            Triple({ CatUfoAbduction.CatUfoAbductionFactory() }, { }, listOf("scene/ufo/start", "scene/ufo/loop")),
        )
        // Every case gets a fresh village, and its setup runs and settles before the script
        // starts.
        for ((create, setup, expected) in cases) {
            val village = Village()
            setup(village)
            village.fixture.idle()
            val script = create()
            // The wander is removed so that only the case's script plays clips.
            village.cat.disposeScript()
            village.cat.runScript(script)
            assertTrue("$script: ${village.clips}", village.run(30000) { village.played(expected) })
        }
    }

    @Test
    fun theTestSceneHandsTheCatToItsWander() {
        val village = Village()
        village.cat.disposeScript()
        // test() starts the test scene, which must hand over to the wander within 5 s.
        village.cat.test()
        assertTrue(village.run(5000) { village.cat.script is CatWanderScript })
    }
}
