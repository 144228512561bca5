/*
 * Builds a VillageFixture for each test and draws each scene's plan 30 times, mostly reading what
 * it queues or targets without running it. Pull-ups and the apple tree are only planned, then the
 * names in their command queue are counted. Sunbathing only asks for its target. Skiing alone is
 * run, and the event bus is used to check that it reacts to the road only while running.
 */
package app.grandpa

import arena.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** What grandpa's scenes draw, over enough draws to reach each branch: where they place and how many parts they queue. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.AppContext"])
class GrandpaSceneDrawsTest {
    @After
    fun disposeVillages() {
        VillageFixture.disposeAll()
    }

    @Test
    fun pullUpsAndTheWinterTreeQueueAsManyPartsAsDrawn() {
        val village = VillageFixture("winter")
        // These sets keep the distinct counts across the draws. The asserts below need every count
        // within its bound and the low end seen at least once.
        val fails = HashSet<Int>()
        val shakes = HashSet<Int>()
        repeat(30) {
            val pullups = PullupsScene().apply { actor = village.grandpa }
            // Planning alone fills commandQueue, so the clips are read without any ticking.
            pullups.chooseNextAction()
            val clips = pullups.commandQueue.items().map { it.name }
            fails.add(clips.count { it == "pull_up/start_fail" })
            assertTrue(clips.count { it == "pull_up/default" } in 2..20)

            val tree = GrandpaAppleTree().apply { actor = village.grandpa }
            tree.onScriptStart()
            val parts = tree.commandQueue.items().map { it.name }
            // Kicks and shakes go into one set, so the 1..2 bound holds for each of them.
            shakes.add(parts.count { it == "action(0)" })
            shakes.add(parts.count { it == "action(1)" })
        }
        // none to three failed starts, with none the likeliest; one or two kicks and shakes
        assertTrue("$fails", 0 in fails && fails.all { it in 0..3 })
        assertTrue("$shakes", 1 in shakes && shakes.all { it in 1..2 })
    }

    @Test
    fun sunbathingLiesBetweenTheNodesOfItsSpot() {
        val village = VillageFixture()
        val nodes = village.arena.navGraph.getNodes().values.map { it.position }
        repeat(30) {
            val target = GrandpaSunbatheScene().apply { actor = village.grandpa }.getTarget()
            // Node position plus the offset is where he lies. Its x may reach 150 past the
            // outermost nodes, but its y must stay within them.
            val p = village.arena.navGraph.getNode(target.nodeId).position.plus(target.offset)
            assertTrue("$p", p.x in nodes.minOf { it.x } - 150f..nodes.maxOf { it.x } + 150f)
            assertTrue("$p", p.y in nodes.minOf { it.y }..nodes.maxOf { it.y })
        }
    }

    @Test
    fun skiingHearsTheRoadWhileItRunsAndNotAfter() {
        val village = VillageFixture("winter")
        village.arena.grandma.disposeScript() // her bench script hears the road too
        val track = { village.grandpa.spineObject.state.getCurrent(0) }
        val ski = GrandpaSkiScene()
        village.grandpa.isVisible = true
        village.grandpa.runScript(ski)
        village.tick(1000)
        village.arena.eventBus.dispatch(EventBus.Event("beware_road", null))
        assertTrue(track()?.animationName == "ski/walk")

        assertTrue(village.runUntil(20 * 60_000L) { !ski.isRunning })
        // The current track entry is kept and compared after the second event, so a finished scene
        // that still changed the clip would fail.
        val last = track()
        village.arena.eventBus.dispatch(EventBus.Event("beware_road", null))
        assertEquals(last, track())
    }
}
