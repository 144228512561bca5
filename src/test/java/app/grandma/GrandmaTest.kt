package app.grandma

import android.os.Looper
import app.AppContext
import app.feed.CatPlayScene
import app.feed.DogFeedScene
import app.feed.DogSausageActivity
import app.feed.PlayDogStickBehavior
import app.feed.PattyCakeScript
import app.feed.PhotoBehavior
import app.feed.SnowballThrowScene
import app.feed.SwingsScene
import app.feed.TwoActorScene
import arena.ArenaScript
import arena.ArenaTarget
import fileio.BinaryFileLoader
import kotlinx.serialization.json.JsonPrimitive
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.command.GoCommand
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import village.VillageArena
import village.VillageScene

@RunWith(RobolectricTestRunner::class)
// The app clock follows the test's frames, so the scripts' thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class GrandmaTest {
    private val landscapes = ArrayList<Landscape>()

    @After
    fun dispose() {
        landscapes.forEach { it.dispose() }
    }

    /** The village as the app shows it, on an 800x600 view. */
    private fun village(): VillageArena {
        val renderer = PixiRenderer("test", AppContext.mainController())
        // The loader needs the application context before any of the village's files are read.
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        renderer.resize(800f, 600f)
        val view = LandscapeView(LandscapeContext(renderer, SoundPlayer(RuntimeEnvironment.getApplication())))
        renderer.stage.addChild(view)
        val landscape = Landscape(view)
        landscape.info.setManifest(LandscapeManifest().apply { setActions(arrayOf(LandscapeAction("cart"))) })
        // Set before the scene is added, so the village builds in summer.
        view.context.model.seasonState.seasonId = "summer"
        val scene = VillageScene()
        landscape.addPart(scene)
        landscapes.add(landscape)
        // Runs the loading posted to the main looper, so the arena and its actors exist before
        // they are read.
        idle()
        val arena = scene.villageArena
        arena.grandma.reset()
        arena.grandpa.reset()
        // Grandpa stays in: his wander may draw a couple scene, which would take grandma from hers.
        arena.grandpa.disposeScript()
        return arena
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Plays a scene role as the village does: going to the role's place, then in the scene. */
    private class Role(private val role: ArenaTarget, private val name: String) : ArenaScript("role") {
        override fun onStart() {
            arenaActor.goingActivity = name
            val (position, direction) = role.resolvePlacement(arenaActor)
            add(GoCommand(position)) { if (direction != 0) arenaActor.direction = direction }
            addCallback { arenaActor.enterGoingActivity() }
            add(checkNotNull(role.getScript())) { finish() }
        }
    }

    /**
     * Frames of 50 ms: the renderer and the looper move the same amount each frame. [until] is
     * checked before each frame, so a condition already true runs none. A value that is not a
     * multiple of 50 rounds up, so 120 runs 3 frames.
     */
    private fun VillageArena.tick(ms: Long, until: () -> Boolean = { false }) {
        var left = ms
        while (left > 0 && !until()) {
            landscape.view.context.renderer.tick(50)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            left -= 50
        }
    }

    /** The wander script's first choice, with the bowl out since [bowlOutMin] minutes. */
    private fun firstChoice(arena: VillageArena, bowlOutMin: Long): ArenaScript? {
        val info = arena.grandma.landscapeInfo
        // Sets the cow's milking timestamp, so the milking check does not take her first pick.
        info.setGmtTimestamp("cow_milking_timestamp")
        // The bowl's take-out time is set [bowlOutMin] minutes back: 16 gives now minus 960_000
        // ms.
        info.setAttribute("milk_bowl_takeout_timestamp", JsonPrimitive(AppContext.now() - bowlOutMin * 60_000))
        arena.bowlController.requestBowl()
        idle()
        val wander = GrandmaWanderScript()
        arena.grandma.runScript(wander)
        // she comes out of the house first
        arena.tick(2000) { wander.subScript != null }
        return wander.subScript as? ArenaScript
    }

    @Test
    fun wanderTakesTheBowlInOnlyAfterFifteenMinutesAndCheckMilkBowlAgrees() {
        val arena = village()
        // 16 minutes is past the 15-minute limit, so bringing the bowl in must be her first pick.
        val late = firstChoice(arena, 16)
        assertTrue("$late", late is MilkBowlServeScript && late.mode == "take_in")
        // Out for 5 minutes and full: it stays out (the next checks are the random ones).
        assertFalse(firstChoice(village(), 5).let { it is MilkBowlServeScript && it.mode == "take_in" })

        // At start of life a stale bowl is removed, a fresh one kept.
        val stale = village()
        stale.grandma.landscapeInfo.setAttribute("milk_bowl_takeout_timestamp", JsonPrimitive(AppContext.now() - 16 * 60_000))
        // The looper is idled so the bowl is attached before the check runs.
        stale.bowlController.requestBowl(); idle()
        stale.grandma.checkMilkBowl()
        assertFalse(stale.bowlController.isBowlAttached())
        val fresh = village()
        fresh.grandma.landscapeInfo.setAttribute("milk_bowl_takeout_timestamp", JsonPrimitive(AppContext.now() - 5 * 60_000))
        fresh.bowlController.requestBowl(); idle()
        fresh.grandma.checkMilkBowl()
        assertTrue(fresh.bowlController.isBowlAttached())
    }

    @Test
    fun wanderMilksTheCowWhenTheLastMilkingIsOverTwelveHoursOld() {
        val arena = village()
        // 13 hours, or 46_800_000 ms, is past the twelve-hour limit.
        arena.grandma.landscapeInfo.setAttribute("cow_milking_timestamp", JsonPrimitive(AppContext.now() - 13 * 3_600_000L))
        val wander = GrandmaWanderScript()
        arena.grandma.runScript(wander)
        // Two frames are enough for the wander's first pick to target the milking.
        arena.tick(100)
        assertTrue("${arena.grandma.target}", arena.grandma.target is app.feed.GrandmaMilkingScript)
        // the cow is asked into the milking: both take part, then both are free, the village's scene
        // is over and her wander goes on
        arena.tick(120_000) { arena.cow.activity == "activity_milking" && arena.grandma.milking }
        assertTrue(arena.grandma.milking)
        val milkingDone = { arena.cow.activity == null && arena.interactionController.currentInteraction == null && arena.grandma.getCurrentScript() !is app.feed.GrandmaMilkingScript.GoToCowMilking.GoGrandmaMilking }
        // Up to 5 minutes for the cow, the interaction and her milking script to all be released.
        arena.tick(300_000) { milkingDone() }
        assertTrue(milkingDone())
    }

    @Test
    fun yogaRunsItsExercisesAndEndsEvenWhenThePlaylistsRunDry() {
        // Runs once with the playlists as made and once with all of them emptied.
        for (dry in listOf(false, true)) {
            val arena = village()
            val yoga = GrandmaYogaScene()
            // Dry: every playlist emptied, so the scene reports and ends instead of failing on an empty pick.
            val field = GrandmaYogaScene::class.java.getDeclaredField("posePlaylists").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            if (dry) (field.get(yoga) as Map<String, MutableList<*>>).values.forEach { it.clear() }
            arena.grandma.runScript(yoga)
            val clips = ArrayList<String>()
            arena.tick(300_000) {
                // Consecutive repeats collapse, so a clip held over many frames is listed once.
                arena.grandma.trackAnimNames[0]?.let { if (it.isNotEmpty() && clips.lastOrNull() != it) clips.add(it) }
                !yoga.isRunning
            }
            assertTrue(yoga.isFinished)
            // The exercises and a standing idle between them are drawn: the start, the end and whether any pose played are sure.
            assertEquals(listOf("yoga/start", "yoga/end"), clips.filter { it == "yoga/start" || it == "yoga/end" })
            assertEquals("$clips", !dry, clips.any { it.contains("/pose_") || it == "yoga/lie/idle" })
        }
    }

    @Test
    fun benchCoffeeAndMilkBowlScriptsPlayAndFinish() {
        // Each factory makes a fresh script, run in its own fresh village.
        for (create in listOf({ MilkBowlServeScript("take_out") as ArenaScript }, { GrandmaCoffeeScript() }, { GrandmaBenchScript() })) {
            val arena = village()
            val script = create()
            arena.grandma.runScript(script)
            arena.tick(400_000) { !script.isRunning }
            assertTrue("$script finished", script.isFinished)
        }
    }

    @Test
    fun knittingTakesHerToTheBenchUntilSheIsDone() {
        val knit = village()
        knit.grandma.scheduleKnitting(0)
        knit.tick(120_000) { knit.grandma.getCurrentScript() is app.grandpa.GrandmaKnit }
        val script = knit.grandma.getCurrentScript()
        assertTrue("$script", script is app.grandpa.GrandmaKnit)
        knit.tick(300_000) { !(script as ArenaScript).isRunning }
        assertTrue((script as ArenaScript).isFinished)
        // she has gone into the house, and her wander goes on: she comes out for what comes next
        val out = { knit.grandma.isVisible && knit.grandma.script?.isRunning == true }
        knit.tick(60_000, out)
        assertTrue(out())
    }

    @Test
    fun theTestScriptWalksHerToTheHouse() {
        val walk = village()
        walk.grandma.runTestScript()
        // From node 53 to the door (node 2); later the village may take her for its own scenes.
        val door = walk.navGraph.getNode(2).position.data
        // Stops once she is within 1 unit of the door in z. Both axes are then checked within 5
        // units.
        walk.tick(60_000) { walk.grandma.worldZ >= door[1] - 1f }
        assertEquals(door[0], walk.grandma.worldX, 5f)
        assertEquals(door[1], walk.grandma.worldZ, 5f)
    }
}
