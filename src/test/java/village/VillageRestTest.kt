package village

import android.os.Looper
import app.AppContext
import context.Culture
import fileio.BinaryFileLoader
import kotlinx.serialization.json.JsonPrimitive
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.ui.Label
import sound.SoundPlayer
import spine.actor.SpineActor
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.model.landscape.ui.LandscapeAction

/** The village scene on an 800x600 landscape, its manifest offering a few season and culture actions. */
@RunWith(RobolectricTestRunner::class)
// The app clock follows the test's frames, so the scripts' thinking is paced as in the app.
@Config(instrumentedPackages = ["app.AppContext"])
class VillageRestTest {
    /**
     * The application doubles as the file loader's context and the sound player's context.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val renderer = PixiRenderer("test", AppContext.mainController())
    private val context: LandscapeContext
    private val landscape: Landscape
    private val scene = VillageScene()
    private val arena: VillageArena get() = scene.villageArena

    /**
     * Order matters here: the loader needs its context before anything loads, the renderer its
     * size before the context is built, and the manifest and season must be set before the scene
     * is added. The final idle lets the preload's posted work finish.
     */
    init {
        BinaryFileLoader.context = app
        renderer.resize(800f, 600f)
        context = LandscapeContext(renderer, SoundPlayer(app))
        val view = LandscapeView(context)
        renderer.stage.addChild(view)
        landscape = Landscape(view)
        val manifest = LandscapeManifest()
        // The manifest lists every action. The scene offers only those that fit the current season
        // and culture.
        manifest.setActions(arrayOf("snowman", "sunbathe", "scythe", "witch", "baba_yaga", "dragon", "gorynych", "cart").map { LandscapeAction(it) }.toTypedArray())
        landscape.info.setManifest(manifest)
        context.model.seasonState.seasonId = "summer"
        landscape.addPart(scene)
        arena.preload()
        idle()
    }

    /** The arena stops listening to the global debug switches. */
    @After
    fun dispose() {
        landscape.dispose()
    }

    /**
     * Runs every task already queued on the main looper, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Steps whole 50 ms frames, so ms is rounded up to a multiple of 50: 120 becomes 3 frames, or
     * 150 ms.
     */
    private fun run(ms: Long) {
        var left = ms
        while (left > 0) {
            renderer.tick(50L)
            // The looper clock moves by the same 50 ms as the frame, so delays posted by scripts
            // fall due in step with rendered time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            left -= 50L
        }
        idle()
    }

    @Test
    fun listsTheActionsOfTheSeasonAndCulture() {
        // Summer with the default culture drops snowman, baba_yaga and gorynych.
        assertEquals(listOf("sunbathe", "scythe", "witch", "dragon", "cart"), scene.getActions().map { it!!.id })

        context.model.seasonState.seasonId = "winter"
        context.cultureController.culture = Culture.RUSSIA
        assertEquals(listOf("snowman", "baba_yaga", "gorynych", "cart"), scene.getActions().map { it!!.id })

        // spring keeps the summer actions but not the scythe
        context.model.seasonState.seasonId = "spring"
        // The culture is still RUSSIA from above, so baba_yaga and gorynych stay in place of witch
        // and dragon.
        context.dispatchChange(LandscapeContextDelta().also { it.changed = true })
        assertEquals(listOf("sunbathe", "baba_yaga", "gorynych", "cart"), scene.getActions().map { it!!.id })
    }

    @Test
    fun servesTheMilkBowlAtItsSpotAndTakesItAway() {
        val bowl = arena.bowlController
        bowl.requestBowl()
        idle()
        assertTrue(bowl.isBowlAttached() && bowl.isFilled())
        assertTrue(arena.eventBus.hasPendingEvent("milk_bowl"))
        val actor = bowl.getOrCreateBowl()
        val spot = arena.spots.getSpot(2).position
        // The bowl stands 43 along x and 55 along z from spot 2.
        assertEquals(spot.x + 43f, actor.worldX, 1e-3f)
        assertEquals(spot.y + 55f, actor.worldZ, 1e-3f)

        // half drunk: the full_to_empty clip stands half way
        bowl.setFillLevel(0.5f)
        assertEquals(0.5f, actor.spineObject.state.getCurrent(0)!!.trackTime, 1e-3f)
        // drunk past empty: the clip stays at its end
        bowl.setFillLevel(-0.2f)
        // A level below zero is stored as 0.
        assertEquals(0f, bowl.getFillLevel(), 0f)
        assertEquals(1f, actor.spineObject.state.getCurrent(0)!!.trackTime, 1e-3f)

        bowl.removeBowl()
        assertFalse(bowl.isBowlAttached())
        assertFalse(arena.eventBus.hasPendingEvent("milk_bowl"))
    }

    @Test
    fun propsCallBackOnTheirFirstRequestAndAreKept() {
        val factory = arena.characterFactory
        var stickLoaded: SpineActor? = null
        val stick = factory.getGrandpaStick { stickLoaded = it }
        idle()
        assertSame(stick, stickLoaded)
        assertSame(stick, factory.getGrandpaStick())

        val bucket = factory.getGrandmaBucket(null)
        idle()
        assertSame(bucket, factory.getGrandmaBucket(null))
        assertFalse(bucket.isVisible)
    }

    @Test
    fun aTapOnTheDoorOpensAndClosesItOrGrandpaAnswers() {
        val door = arena.door
        val grandpa = arena.grandpa
        // Without his own script, grandpa's visibility stays as the test sets it, and only the tap
        // gives him a script.
        grandpa.disposeScript()
        // the middle of the door's bounds (relative to it in its parent), on the stage
        fun tap() = door.actor.let { a -> a.getScreenBounds().let { a.parent!!.localToGlobal(geom.Vector2(a.x + it.x + it.width / 2f, a.y + it.y + it.height / 2f)) } }
            .let { door.actor.tap(PointerEvent(PointerEvent.DOWN, it.x, it.y)) }
        // grandpa in the yard: the door opens, stands open, closes and rests (its idle ends 4.8 s on)
        grandpa.isVisible = true
        assertTrue(tap())
        run(500L)
        assertTrue(door.isDoorOpen())
        // The two waits add up to 5000 ms, past the idle's end at 4.8 s.
        run(4500L)
        assertFalse(door.isDoorOpen())
        assertTrue(door.isIdle())
        // grandpa in the house: he answers, the door stays shut
        grandpa.isVisible = false
        assertTrue(tap())
        idle()
        assertTrue(grandpa.script is app.grandpa.GrandpaSingleAction)
        assertFalse(door.isDoorOpen())
    }

    @Test
    fun drawsTheNavGraphWhileItsFlagIsOn() {
        val drawer = NavGraphDrawer(arena)
        val layer = arena.container
        val before = layer.children.size
        scene.info.setAttribute("show_nav_graph", JsonPrimitive(true))
        drawer.update()
        // There is at least one child per node and one per edge; level labels add more, hence >=.
        assertTrue(layer.children.size >= before + drawer.graph.getNodes().size + drawer.graph.getEdgeCount())
        // each level is named at its depth
        assertNotNull(layer.children.filterIsInstance<Label>().firstOrNull { it.text.endsWith(" ROAD") })

        scene.info.setAttribute("show_nav_graph", JsonPrimitive(false))
        drawer.update()
        // Turning the flag off removes everything the drawer added.
        assertEquals(before, layer.children.size)
    }

    @Test
    fun theFactoryTellsTheFirstCallerWhenItsActorHasLoaded() {
        val loaded = HashSet<String>()
        with(arena.characterFactory) {
            getGrandpaWaterSplash { loaded.add(it.name) }
            getGrandpaSosiska { loaded.add(it.name) }
            getGrandpaStick { loaded.add(it.name) }
            getGrandpaWaterPluh { loaded.add(it.name) }
        }
        idle()
        assertEquals(setOf("water_splash", "sosiska", "stick", "water_pluh"), loaded)
    }

    @Test
    fun aShotSetsTheSeasonsTableauAndASeasonQueuesItsActivities() {
        var shot = false
        // the cat's own wander would walk it off its pose
        arena.cat.disposeScript()
        arena.seasons.playShot("village_new_year") { shot = true }
        run(1000L)
        assertTrue(shot)
        // the second cat, tinted for the cold, is posed in the snow; the first lies asking for a scratch
        assertEquals(-270f, arena.cat2.worldX, 1e-3f)
        assertEquals(2, arena.cat2.direction)
        // A first colour component below 1 shows the tint is applied.
        assertTrue(arena.cat2.spineObject.colorTransform!![0] < 1f)
        assertEquals(-40f, arena.cat.worldX, 1e-3f)

        arena.seasons.playSeason("summer")
        idle()
        val node = arena.navGraph.getNode(18).position
        // The dog stands 180 to the left of node 18 and faces direction 2.
        assertEquals(node.x - 180f, arena.dog.worldX, 1e-3f)
        assertEquals(2, arena.dog.direction)
    }
}
