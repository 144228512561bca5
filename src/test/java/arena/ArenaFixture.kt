/*
 * Builds a self-contained arena for tests: a renderer and landscape context, a LandscapeView on
 * the stage, a Landscape holding a TestArena, and one TestComponent to which the level list is
 * attached. The default levels are a road at depth 1000 and a backyard at 1500, joined by up and
 * down motion animations, and the default nav graph has two nodes on the road. spawn loads every
 * actor from the same dog assets and idles the main looper until loading has finished, and tick
 * moves the shared renderer forward in frames of at most 50 ms.
 */
package arena

import android.os.Looper
import animal.behavior.Animal
import animal.behavior.Pose
import app.AppContext
import app.command.WaitCommand
import rs.lib.mp.gl.actor.ActorScript
import org.robolectric.Shadows.shadowOf
import common.FloatRange
import fileio.BinaryFileLoader
import geom.Vector2
import landscape.Landscape
import landscape.LandscapeContext
import landscape.LandscapeView
import nav.NavGraph
import org.robolectric.RuntimeEnvironment
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.spine.RsSpineManager
import scene.ArenaBaseComponent
import sound.SoundPlayer

/**
 * A level with no build work, so only its depth, obstructions and motion animations count.
 */
class TestLevel(
    id: LandscapeLevel.LevelId,
    baseLevel: Float,
    override val obstructions: Array<FloatRange> = arrayOf(),
    override val upAnim: AnimationState? = null,
    override val downAnim: AnimationState? = null,
) : LandscapeLevel(id, baseLevel) {
    override fun buildLevel(landscape: ArenaBaseComponent) {}
}

class TestLevels(override val levels: Array<LandscapeLevel>) : LevelList()

class TestArena(override val landscapeModel: LevelList, override val navGraph: NavGraph) : BaseArena()

class TestComponent(arena: BaseArena) : ArenaComponent(arena)

/** An animal whose pose changes take a short wait. */
class TestAnimal(arena: BaseArena) : Animal(arena) {
    override fun createPoseActivity(pose: Pose) = WaitCommand(10)
}

/**
 * An arena of its own on an 800x600 landscape view: the camera is centred on world x 0, so at
 * depth 1000 the screen spans world x -400..400.
 */
class ArenaFixture(
    val levels: TestLevels = TestLevels(arrayOf(
        TestLevel(LandscapeLevel.Kind.ROAD, 1000f, downAnim = LandscapeLevel.AnimationState("motion/down", false)),
        TestLevel(LandscapeLevel.Kind.BACKYARD, 1500f, upAnim = LandscapeLevel.AnimationState("motion/up", false)),
    )),
    val nav: NavGraph = NavGraph().apply {
        /**
         * Both nodes lie at depth 1000 with x of -200 and 200, inside the screen's -400..400 span
         * there.
         */
        addNode(1, Vector2(-200f, 1000f))
        addNode(2, Vector2(200f, 1000f))
    },
) {
    val renderer = PixiRenderer("test", AppContext.mainController())
    val context = LandscapeContext(renderer, SoundPlayer(RuntimeEnvironment.getApplication()))
    val view: LandscapeView
    val landscape: Landscape
    val arena = TestArena(levels, nav)
    val component = TestComponent(arena)

    init {
        // Assets load through this context, so it has to be set before any load task starts.
        BinaryFileLoader.context = RuntimeEnvironment.getApplication()
        renderer.resize(800f, 600f)
        view = LandscapeView(context)
        renderer.stage.addChild(view)
        landscape = Landscape(view)
        // The spine manager is set before the arena is added to the landscape and before any actor
        // loads through it.
        arena.spineManager = RsSpineManager(renderer)
        landscape.addPart(arena)
        arena.addChild(component)
        // Levels are attached only after the component has joined the arena.
        levels.attachAll(component)
    }

    // The name is used only as the actor's name; every actor loads the same dog directory, atlas
    // and skeleton.
    fun <T : ArenaActor> spawn(actor: T, name: String): T {
        actor.name = name
        arena.arenaComponent.container.addChild(actor)
        actor.setDirectory("dog")
        actor.setAtlasName("dog")
        actor.setSkeletonNames(arrayOf("dog.skel"))
        actor.createLoadTask().start()
        // Running the main looper's queued work lets the load task finish, and check throws
        // IllegalStateException if it has not.
        shadowOf(Looper.getMainLooper()).idle()
        check(actor.isLoaded)
        return actor
    }

    /** An actor with the placeholder dog skeleton (every animation lasts 1 s). */
    fun spawnActor(name: String): ArenaActor = spawn(ArenaActor(arena), name)

    fun spawnAnimal(name: String): TestAnimal = spawn(TestAnimal(arena), name)

    fun run(actor: ArenaActor, script: ActorScript) {
        actor.runScript(script)
    }

    /** One frame of 16 ms. */
    fun frame() {
        renderer.tick(16)
    }

    /** [ms] of frames of 50 ms each, the last one shorter. */
    fun tick(actor: ArenaActor, ms: Long) {
        // For example, 120 ms runs as frames of 50, 50 and 20 ms.
        var left = ms
        while (left > 0) {
            val step = minOf(50L, left)
            renderer.tick(step)
            left -= step
        }
    }
}
