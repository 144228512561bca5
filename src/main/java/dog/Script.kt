package dog

import arena.ActivityResult
import arena.EventBus
import arena.IdleAction
import arena.LandscapeLevel
import animal.behavior.GoTargetAnimal
import arena.ArenaTarget
import action.Animation
import animal.behavior.Pose
import creature.ActorScript
import action.Action
import arena.ArenaActor
import arena.ArenaScript
import animal.behavior.Animal
import animal.behavior.BaseActivity
import landscape.Landscape
import rs.lib.mp.gl.actor.Actor2d
import script.ActionEvent
import spine.actor.SpineActor
import ufo.UfoActor
import village.InteractionController
import village.VillageArena

/**
 * A script of the dog. While it runs, each think step is one [update], which queues the dog's
 * next plan; the dog thinks again once that plan has run.
 */
open class Script : ActorScript("dog") {
    /**
     * Any actor other than a DogActor makes this cast throw.
     */
    val dog: DogActor
        get() = arenaActor as DogActor

    /** The arena's event bus: its sticky events tell which scenes are on ("music_play", "grandpa_bench" ...). */
    val settings: EventBus
        get() = getEventBus()

    /** A happy dog (after play) only stays about, wagging. */
    val isHappyLike: Boolean
        get() = dog.isHappy

    /** The side the dog walks to: the one it faces. */
    val movementDirection: Int
        get() = dog.direction

    /** The level the dog is on. */
    val locationZone: LandscapeLevel.LevelId
        get() = dog.state2

    override fun onStart() {
        // Event handlers are on before the first moves are queued.
        subscribeEvents()
        onScriptStart()
    }

    override fun onStop() {
        unsubscribeEvents()
    }

    protected open fun subscribeEvents() {
    }

    protected open fun unsubscribeEvents() {
    }

    protected open fun onScriptStart() {
    }

    /** One step of the dog's life: queues its next plan. */
    open fun update() {
    }

    override fun onThinkStep() {
        update()
        // Thinks again when the plan it queued has run.
        val queue = getCommandQueue()
        // Cancelled commands still in the queue do not count as a plan.
        if ((queue.pendingCommands + queue.deferredCommands).any { !it.isCancelled }) add(IdleAction())
    }

    /**
     * Subclasses override handleActivity rather than this.
     */
    override fun onActivityRequest(activityId: String): ActivityResult = handleActivity(activityId)

    /** Whether the dog takes up [activityId] now; it passes by default. */
    protected open fun handleActivity(activityId: String): ActivityResult = ActivityResult.PASS

    /** The current activity ends: what the script runs and has queued is dropped. */
    fun finishActivity() = stopScript()

    val debugMode: Boolean
        get() = isDebug

    /** The actor the script belongs to. */
    val owner: ArenaActor
        get() = arenaActor

    /**
     * The callback receives the action once it has ended.
     */
    fun enqueueWithCallback(script: ActionEvent, callback: (Action) -> Unit) = add(script, callback)

    /** The dog comes into the world again, free of any activity. */
    fun resetGoingActivity() {
        // The activity is cleared before the restart, so startActor never sees the old one.
        dog.activity = null
        dog.startActor()
    }

    /** The village's UFO (an arena of its own keeps it beside its actors, named "ufo"). */
    fun findUfo(): UfoActor = (dog.arena as? VillageArena)?.ufo ?: getTraceParent().getChildByNameOrNull("ufo") as UfoActor

    /** A place on the dog's level to idle at. */
    val spawnX: Float
        get() = dog.getSpawnRange().randomValue()

    /** Where the dog is: the levels of its landscape and the route it is on. */
    val currentModel = Model()

    val currentRoute: Route
        get() = currentModel.route

    inner class Model {
        /** Every level of the landscape. */
        val landscape: List<LandscapeLevel.LevelId>
            get() = dog.arenaModel.levels.map { it.kind }

        val route = Route()
    }

    inner class Route {
        /** The level the dog's route is on now: its own, or above the road (its place in the village) before it has one. */
        val current: LandscapeLevel.LevelId
            get() = if (dog.state2 != LandscapeLevel.LevelId.undefined) dog.state2 else LandscapeLevel.Kind.ABOVE_ROAD
    }

    /** Changes the dog's pose through its pose animations. */
    fun setPose(pose: Pose) {
        // Queued behind what the script has already added, not applied at once.
        add(DogChangePoseAction(pose))
    }

    /** The dog ends the script's first moves in [pose]. */
    fun setEndPose(pose: Pose) = setPose(pose)

    /** The dog comes down from the UFO first. */
    fun landFromUfo() {
        add(Animation("scene/abduction/release"))
    }

    /** Calls [callback] when the script has finished. */
    fun setOnFinish(callback: () -> Unit) {
        // Added beside the callbacks already there; none are replaced.
        onFinish.add { callback() }
    }

    /** Walks to the level [zone] (at the x of the route there). */
    fun goTo(zone: LandscapeLevel.LevelId) {
        // Keeps the dog's own x, so only the level changes.
        add(GoTargetAnimal(ArenaTarget(dog.worldX, zone)))
    }

    /** Walks to the level [zone], then calls [onArrived] unless the walk was cancelled. */
    fun walkTo(zone: LandscapeLevel.LevelId, onArrived: () -> Unit) {
        // A cancelled walk skips [onArrived].
        add(GoTargetAnimal(ArenaTarget(dog.worldX, zone))) { if (!it.isCancelled) onArrived() }
    }

    /** Walks to the level [zone] and faces [direction] there, then calls [onArrived]. */
    fun walkToFacing(zone: LandscapeLevel.LevelId, direction: Int, onArrived: () -> Unit) {
        val target = ArenaTarget(dog.worldX, zone)
        // Set before the walk is queued, so the dog turns on arrival.
        target.direction = direction
        add(GoTargetAnimal(target)) { if (!it.isCancelled) onArrived() }
    }
}

/** The dog's script's own names for what the arena, its actors and the UFO have. */
val Script.landscape: Landscape
    get() = getLandscape()

/**
 * The shared default generator, the same for every script.
 */
val Script.random: kotlin.random.Random
    get() = kotlin.random.Random

/**
 * False for any actor that is not a SpineActor.
 */
val Actor2d.isTrace: Boolean
    get() = (this as? SpineActor)?.isTraced == true

/** Started: in the world. */
val Actor2d.isActive: Boolean
    get() = (this as? SpineActor)?.isStarted() == true

/** The UFO is out (shown or on its way to someone). */
val UfoActor.isActive: Boolean
    get() = isActive()

/** How likely the UFO comes now (0..1). */
val UfoActor.layerCount: Float
    get() = rate

/**
 * Delegates to whenLoaded with the same callback.
 */
fun UfoActor.onLoaded(callback: () -> Unit) = whenLoaded(callback)

/** The UFO comes for [id]'s abduction. */
fun UfoActor.startActivity(id: String) = setQuestId(id)

fun Landscape.isSpineReady(actor: SpineActor): Boolean = actor.isLoaded()

/** The two-actor scenes of the village shown. */
val Landscape.interactionController: InteractionController
    get() = parts.filterIsInstance<VillageArena>().first().interactionController

/** The level the animal is going to: setting it puts the animal there. */
var Animal.targetZone: LandscapeLevel.LevelId
    get() = state2
    set(value) {
        // Writing goes through setState rather than changing state2 directly.
        setState(value)
    }

/** The animal stays about where it is for a moment. */
fun Animal.startIdle() {
    (script as? ArenaScript)?.add(BaseActivity.Busy())
}

/**
 * Side codes as the arena uses them; 1 and 2 name the two edges elsewhere in these scripts.
 */
fun ArenaActor.getViewportX(side: Int): Float = getOffViewportWorldX(side)
