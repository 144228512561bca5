/*
 * Runs every grandpa scene in the list on a VillageFixture of its season, and checks that it ends,
 * keeps him in sight and frees him. The companion supplies one parameter row per scene, each with
 * a factory so every run gets a fresh scene. A scene with drawn outcomes is run again until each
 * outcome's clip has been seen on track 0, or until ten runs have passed. The same village is kept
 * across those runs.
 */
package app.grandpa

import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.annotation.Config

/** Each scene, started on grandpa in its season, runs to its end with him in sight and leaves him free. */
@RunWith(ParameterizedRobolectricTestRunner::class)
// The app clock follows the test's frames, so a scene's thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class GrandpaSceneRunTest(
    private val name: String,
    private val season: String,
    private val flags: Int,
    private val make: () -> BaseScene,
    private val outcomes: Set<String>,
) {
    companion object {
        /**
         * JvmStatic puts the method on the class so the runner can find it, and {0} names each
         * case after its first element, the scene name.
         */
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun scenes(): List<Array<Any>> = listOf(
            scene("bench", "summer") { GrandpaBenchScene() },
            scene("fishing", "summer", *fishing("summer")) { FishingScene() },
            scene("golden fish", "summer") { FishingScene().apply { variant = "goldenFish" } },
            scene("winter fishing", "winter", *fishing("winter")) { WinterFishingScene() },
            scene("apple tree", "summer") { GrandpaAppleTree() },
            scene("apple tree in winter", "winter") { GrandpaAppleTree() },
            scene("woodcutter", "autumn") { GrandpaWoodcutterScene() },
            scene("shaman", "summer") { GrandpaShamanScene() },
            scene("mowing", "summer") { GrandpaMowScene() },
            scene("skiing", "winter") { GrandpaSkiScene() },
            scene("ski run through", "winter") { GrandpaSkiScene().apply { setScenario("run_through") } },
            scene("swimming", "summer") { GrandpaSwimScene() },
            scene("snowman", "winter") { GrandpaSnowmanScene() },
            scene("sunbathing", "summer") { GrandpaSunbatheScene() },
            scene("workout 0", "summer") { GrandpaWorkoutScene(0) },
            scene("workout 1", "summer") { GrandpaWorkoutScene(1) },
            scene("workout 2", "summer") { GrandpaWorkoutScene(2) },
            scene("workout in autumn", "autumn") { GrandpaWorkoutScene(1).apply { season = "autumn" } },
            scene("pull-ups", "summer") { PullupsScene() },
            scene("pig sledding", "winter") { GrandpaPigSledding() },
            scene("pig pursuit", "summer") { GrandpaPigPursuitScene() },
            scene("walk around the house", "summer") { GrandpaWalkAroundHouseScene() },
            scene("well", "summer") { GrandpaWell() },
            scene("coffee", "summer") { GrandpaCoffeeScene() },
            scene("single action 0", "summer") { GrandpaSingleAction(0) },
            scene("single action 1", "summer") { GrandpaSingleAction(1) },
            scene("single action 2", "summer") { GrandpaSingleAction(2) },
            scene("single action 3", "summer") { GrandpaSingleAction(3) },
            scene("single action 4", "summer") { GrandpaSingleAction(4) },
            scene("single action 5", "summer") { GrandpaSingleAction(5) },
            scene("single animation", "winter") { GrandpaSingleAnimation("sleigh/idle").apply { add(createFinishCommand()) } },
        )

        /**
         * Flags are always 0 here. A row without outcomes gets an empty set, which containsAll
         * always satisfies, so such a scene runs once. The fishing rows pass five clips, such as
         * fishing/summer/success, and each of them must play.
         */
        private fun scene(name: String, season: String, vararg outcomes: String, make: () -> BaseScene): Array<Any> =
            arrayOf(name, season, 0, make, outcomes.toSet())

        /** The clips of each outcome of a fishing draw: idle, sleep, fail, cola, catch. */
        private fun fishing(season: String): Array<String> =
            arrayOf("idle", "sleep/start", "fail", "fail_cola", "success").map { "fishing/$season/$it" }.toTypedArray()
    }

    @After
    fun disposeVillages() {
        VillageFixture.disposeAll()
    }

    @Test
    fun runsToItsEndAndLeavesGrandpaFree() {
        val village = VillageFixture(season)
        // A scene whose outcome is drawn runs again until each outcome's clip has played.
        val played = HashSet<String>()
        var runs = 0
        // runs counts the finished passes. After the tenth, ++runs gives 10 and the loop stops, so
        // there are at most ten runs.
        do {
            val scene = make()
            scene.setFlags(flags)
            // He is made visible before each run, so a run that left him hidden does not count
            // against the next one.
            village.grandpa.isVisible = true
            village.grandpa.runScript(scene)
            var t = 0L
            var hiddenMs = 0L
            // At most 20 minutes of app time, which is 24,000 ticks of 50 ms.
            while (scene.isRunning && t < 20 * 60_000L) {
                village.tick(50)
                t += 50
                // This is null while track 0 is empty, and only names are collected.
                val clip = village.grandpa.spineObject.state.getCurrent(0)?.animationName
                clip?.let { played.add(it) }
                // he is out of sight only in the house or off the view
                val inView = village.grandpa.worldX in village.grandpa.getViewportWorldXRange()
                // Each hidden tick adds 50 ms, so the limit below allows just one such tick.
                if (!village.grandpa.isVisible && inView && clip?.startsWith("home_in") != true) hiddenMs += 50
            }
            assertTrue("$name did not end", !scene.isRunning)
            // give or take the frame a door scene ends in
            assertTrue("$name hid grandpa for $hiddenMs ms", hiddenMs <= 50)
            // isIdle is checked right after the end, with no settling ticks.
            assertTrue("$name still holds grandpa", village.grandpa.isIdle)
        } while (!played.containsAll(outcomes) && ++runs < 10)
        // The message names the outcomes that never played, found by set difference.
        assertTrue("$name never played ${outcomes - played}", played.containsAll(outcomes))
    }
}
