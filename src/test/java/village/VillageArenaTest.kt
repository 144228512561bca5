/*
 * Builds the village scene on an 800x600 landscape view under Robolectric and checks VillageArena:
 * its parts and actors, sky sizing, resets after a long absence, preloading, special events,
 * couple scenes, the rain loop, traces, freezing and taps. The Village helper records each scene
 * it builds, so the After method can dispose every landscape and reset the global test-mode
 * switch. Debug.isTestMode is the inverse of the life argument, so only Village(life = true)
 * starts the actors' lives.
 */
package village

import android.os.Looper
import app.AppContext
import arena.LandscapeLevel
import app.localtime.TimeUtils
import fileio.BinaryFileLoader
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PixiRenderer
import sound.SoundPlayer
import spine.actor.SpineActor

@RunWith(RobolectricTestRunner::class)
// The app clock follows the test's frames, so the scripts' thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class VillageArenaTest {
    /**
     * Every Village built during a test, kept for disposal afterwards.
     */
    private val villages = ArrayList<Village>()

    /** Disposes the villages, so that no arena stays listening to the global debug switches. */
    @After
    fun disposeVillages() {
        villages.forEach { it.landscape.dispose() }
        // The switch is global, so it is reset for the next test whatever this one set.
        util.Debug.isTestMode = false
    }

    /** The village scene on an 800x600 landscape view, as the app shows it; without life, its actors stay put. */
    private inner class Village(life: Boolean = false) {
        val renderer = PixiRenderer("test", AppContext.mainController())
        val landscape: Landscape
        val scene = VillageScene()
        val arena: VillageArena get() = scene.villageArena

        init {
            // The loader gets the application before the landscape and scene load their files.
            BinaryFileLoader.context = RuntimeEnvironment.getApplication()
            util.Debug.isTestMode = !life
            renderer.resize(800f, 600f)
            val view = LandscapeView(LandscapeContext(renderer, SoundPlayer(RuntimeEnvironment.getApplication())))
            renderer.stage.addChild(view)
            landscape = Landscape(view)
            // The loaded manifest gives the local path checked in the first test.
            landscape.info = VillageInfo.load()
            landscape.addPart(scene)
            villages.add(this)
            // The idle runs the work posted during setup, so the arena has started before the test
            // reads it.
            idle()
        }

        fun idle() {
            shadowOf(Looper.getMainLooper()).idle()
        }

        /**
         * All 13 actor properties are read from the arena inside the with block.
         */
        fun actors(): List<SpineActor> = with(arena) {
            listOf(grandpa, grandma, dog, cat, horse, cow, pig, tractor, ufo, yaga, witch, dragon, cat2)
        }
    }

    @Test
    fun villageComesAliveWithItsPartsAndActors() {
        val village = Village(life = true)
        val arena = village.arena
        assertTrue(arena.isStarted)
        assertSame(village.scene, arena.villageLandscape)
        for (part in listOf(arena.scenario, arena.exerciseArea, arena.garden, arena.storkArea, arena.insectSwarm, arena.door)) {
            assertSame(arena, part.parent)
        }
        // The actor's name is the failure message, so a misplaced actor is named in the report.
        for (actor in village.actors()) assertSame(actor.name, arena.content, actor.parent)
        // life started: the UFO waits for its next visit, grandpa lives his day
        assertNotNull(arena.ufo.script)
        assertNotNull(arena.grandpa.script)
        // the village graph and its levels
        assertEquals(arena.navGraphDrawer.graph.getNodes().keys, arena.paths.getNodes().keys)
        assertEquals(LandscapeLevel.Kind.BENCH, arena.spots.getSpot(2).getKind())
        // the village's manifest gives the village's own folder
        assertEquals("landscape/village", village.landscape.info.localPath)
    }

    @Test
    fun skyFollowsTheViewsSize() {
        val village = Village()
        // The sky is the single Sky in the first layer, and its content is a Quad. The resize
        // below must change that quad at once, with no idle.
        val sky = village.scene.getModel().layers.children[0].children.filterIsInstance<Sky>().single().content as rs.lib.mp.pixi.Quad
        village.renderer.resize(400f, 300f)
        assertEquals(400f, sky.width, 0f)
        assertEquals(300f, sky.height, 0f)
    }

    @Test
    fun actorsResetOnlyAfterLongAbsence() {
        val village = Village()
        val arena = village.arena
        // A 60 s delay keeps the scenario running across the quick disappear and appear below.
        arena.scenario.play(rs.core.task.DelayTask(60_000L))
        village.landscape.disappear()
        village.landscape.appear()
        assertTrue(arena.scenario.isRunning())

        village.landscape.disappear()
        // The leave time is moved 6 minutes back, which the test expects to count as a long
        // absence that stops the scenario.
        village.landscape.setLeaveTime(TimeUtils.getCurrentTime() - 6 * 60 * 1000L)
        village.landscape.appear()
        assertFalse(arena.scenario.isRunning())
    }

    @Test
    fun preloadLoadsEveryActor() {
        val village = Village()
        val arena = village.arena
        // The preload task finishes only after the idle below has run its posted loads.
        val task = arena.preload()
        village.idle()
        assertTrue(task.isFinished)
        // Only these nine actors are required to be loaded by the preload.
        for (actor in with(arena) { listOf(grandpa, grandma, cat, dog, cow, horse, ufo, yaga, witch) }) {
            assertTrue(actor.name, actor.isLoaded)
        }
    }

    /** Each known id's scene: VillageSpecialEventTest. */
    @Test
    fun unknownSpecialEventsAreRefused() {
        // specialEvent returns false for an id it does not know.
        assertFalse(Village().arena.specialEvent("no_such_event"))
    }

    @Test
    fun twoActorScenesLockBothUnderTheSceneAndRunBothRoles() {
        // one village each, as a village refuses a couple scene while one runs; both are out in the yard
        for (start in listOf(VillageArena::startPattyCake, VillageArena::startPhoto, VillageArena::startSnowball, VillageArena::startSwings)) {
            val village = Village()
            val arena = village.arena
            // grandpa is made visible and grandma started, so both are in the yard before the
            // scene starts.
            arena.grandpa.isVisible = true
            arena.grandma.startActor()
            start(arena, 1u)
            // Four 50 ms frames, each followed by an idle, give the scene time to start both
            // roles.
            repeat(4) { village.renderer.tick(50L); village.idle() }
            // The scene name is read from grandpa's active scene, and both people must be locked
            // by that name while running a SceneScript.
            val name = (arena.grandpa.activeScene as app.feed.TwoActorScene).getName()
            for (person in listOf(arena.grandpa, arena.grandma)) {
                assertTrue(name, person.isLockedBy(name) && person.getCurrentScript() is scene.SceneScript)
            }
        }
    }

    @Test
    fun rainLoopFollowsTheWeatherAndDetachDropsTheListener() {
        val village = Village()
        val arena = village.arena
        val weather = village.landscape.view.model.weather
        // Weather whose current precipitation is rain must start the rain loop, and Weather(null)
        // must stop it.
        weather.setWeather(location.Weather(kotlinx.serialization.json.Json.parseToJsonElement(
            """{"current": {"precipitation": "rain"}}""") as kotlinx.serialization.json.JsonObject))
        assertTrue(arena.soundLoops.isPlaying("rain"))
        weather.setWeather(location.Weather(null))
        assertFalse(arena.soundLoops.isPlaying("rain"))
        // Removing the scene detaches the arena, which must leave the weather's onChange with no
        // listeners.
        village.landscape.removePart(village.scene)
        assertFalse(weather.onChange.hasListeners())
    }

    @Test
    fun traceShowsAndHidesAgain() {
        val village = Village()
        val arena = village.arena
        val dog = arena.dog
        // Showing the trace adds a node named "dog_trace" to arena.content. Hiding it removes the
        // node from its parent and clears dog.trace, and showing it again creates a new one.
        arena.setTraceVisible(dog, true)
        val trace = checkNotNull(dog.trace)
        assertSame(arena.content, trace.parent)
        assertEquals("dog_trace", trace.name)
        arena.setTraceVisible(dog, false)
        assertEquals(null, dog.trace)
        assertEquals(null, trace.parent)
        arena.setTraceVisible(dog, true)
        assertNotNull(dog.trace)
    }

    @Test
    fun freezingRebuildsTheActorsWithoutLife() {
        val village = Village()
        val arena = village.arena
        val ufo = arena.ufo
        // The frozen switch is global, so the finally block turns it off again even when an
        // assertion fails.
        util.Debug.getActorsFrozen().setValue(true)
        try {
            // The idle lets the arena rebuild its actors, so arena.ufo becomes a new actor with no
            // script, and the old one is disposed.
            village.idle()
            assertNotSame(ufo, arena.ufo)
            assertTrue(ufo.isDisposed)
            assertEquals(null, arena.ufo.script)
            assertSame(arena.content, arena.ufo.parent)
            // the old actors have left the stage
            assertTrue(arena.content.children.none { it.isDisposed })
        } finally {
            util.Debug.getActorsFrozen().setValue(false)
        }
    }

    @Test
    fun aTapReachesTheDoor() {
        val village = Village()
        val arena = village.arena
        val door = arena.door.actor
        var tapped = 0
        door.onTap.add { tapped++ }
        val bounds = door.screenBounds
        assertTrue(bounds.width > 0f)
        // the middle of the door's bounds (relative to it in its parent), on the stage
        val p = door.parent!!.localToGlobal(geom.Vector2(door.x + bounds.x + bounds.width / 2f, door.y + bounds.y + bounds.height / 2f))
        // One DOWN event at that point must reach the door's onTap exactly once.
        arena.content.dispatchMotion(rs.lib.mp.pixi.PointerEvent(rs.lib.mp.pixi.PointerEvent.DOWN, p.x, p.y))
        assertEquals(1, tapped)
    }

    @Test
    fun anEventTakingAPartnerOutOfACoupleSceneLeavesTheOtherToItsLife() {
        // grandma's own life (he re-joined the photo for ever), grandpa's reading (she stayed in it)
        for ((event, partner) in listOf("grandma" to "grandpa", "book" to "grandma")) {
            // VillageFixture builds a full village, and disposeAll at the end of each pass clears
            // it before the next one.
            val village = app.grandpa.VillageFixture()
            val arena = village.arena
            // other is the partner the second event is expected to take out of the photo.
            val other: arena.ArenaActor = if (partner == "grandpa") arena.grandpa else arena.grandma
            assertTrue(arena.specialEvent("photo"))
            // runUntil reports whether the condition held within the 60 000 limit, so a scene that
            // never starts fails the assertion.
            assertTrue(village.runUntil(60_000) { arena.grandpa.activity == "photo" })
            assertTrue(arena.specialEvent(event))
            assertTrue(event, village.runUntil(60_000) { !other.isActivityActive("photo") && other.getCurrentScript() !is app.feed.GrandpaPhotoScene })
            app.grandpa.VillageFixture.disposeAll()
        }
    }
}
