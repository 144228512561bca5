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

/** The dog's scripts under the other name their callers use. */
typealias ScriptDog = Script

/**
 * A script of the dog. While it runs, each think step is one [update], which queues the dog's
 * next plan; the dog thinks again once that plan has run.
 */
open class Script : ActorScript("dog") {
    val dog: Dog
        get() = arenaActor as Dog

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
        // Thinks again when the plan has run.
        if (!getCommandQueue().isEmpty) add(IdleAction())
    }

    override fun onActivityRequest(activityId: String): ActivityResult = ActivityResult.PASS

    /** Changes the dog's pose through its pose animations. */
    fun setPose(pose: Pose) {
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
        onFinish.add { callback() }
    }

    /** Walks to the level [zone] (at the x of the route there). */
    fun goTo(zone: LandscapeLevel.LevelId) {
        add(GoTargetAnimal(ArenaTarget(dog.worldX, zone)))
    }

    /** Walks to the level [zone], then calls [onArrived] unless the walk was cancelled. */
    fun walkTo(zone: LandscapeLevel.LevelId, onArrived: () -> Unit) {
        add(GoTargetAnimal(ArenaTarget(dog.worldX, zone))) { if (!it.isCancelled) onArrived() }
    }

    /** Walks to the level [zone] and faces [direction] there, then calls [onArrived]. */
    fun walkToFacing(zone: LandscapeLevel.LevelId, direction: Int, onArrived: () -> Unit) {
        val target = ArenaTarget(dog.worldX, zone)
        target.direction = direction
        add(GoTargetAnimal(target)) { if (!it.isCancelled) onArrived() }
    }
}
