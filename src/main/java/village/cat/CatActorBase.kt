package village.cat

import action.Action
import action.Animation
import action.PlayCommand
import action.ScriptCommand
import animal.behavior.BaseActivity
import animal.behavior.Pose
import arena.ArenaBattle
import arena.EventBus
import arena.IdleAction
import arena.LandscapeLevel
import arena.LevelList
import logging.ErrorLogger
import rs.lib.mp.gl.actor.Actor2d
import script.ActionEvent
import village.VillageArena
import kotlin.math.abs
import kotlin.math.exp
import kotlin.random.Random

abstract class CatActorBase(name: String) : BaseActivity(name), EventBus.Listener {
    val cat: CatActor
        get() = arenaActor as CatActor

    private var remainingFade = 0f
    private var targetWorldZ = 0f

    override fun doFinish() {
        super.doFinish()
        onDetach()
        onStop()
        onExit()
        lockName?.let { if (arenaActor.isLockedBy(it)) arenaActor.unlock() }
        // Clears post-update hooks so none keep running after the activity detaches.
        arenaActor.getSpineObject2()?.onPostUpdate?.removeAll()
    }

    override fun doStart() {
        super.doStart()
        // Speed (a script's 100 a second) is randomized per attach within 0.9 to 1.1 of it.
        setSpeed(100f * (0.9f + 0.2f * Random.nextFloat()))
    }

    override fun doTick(deltaMs: Long) {
        // A queue run dry is the cat script's to fill, before its base thinks again.
        if (isRunning && subScript == null && commandQueue.isEmpty && !isDone) onQueueEmpty()
        super.doTick(deltaMs)
        val dt = 0.001f * deltaMs
        // Only reports an unexpectedly far position; it does not clamp it.
        if (abs(arenaActor.worldX) > 3000f) {
            ErrorLogger.setParam("cat.worldX", arenaActor.worldX)
            ErrorLogger.report("Cat.x more than expected")
        }
        if (remainingFade > 0) {
            // Fading stops once remainingFade drops to zero or below, leaving worldZ where the
            // approach reached.
            remainingFade -= dt
            // Exponential approach of worldZ to targetWorldZ
            arenaActor.worldZ = targetWorldZ + (arenaActor.worldZ - targetWorldZ) * exp(-dt * 2f)
        }
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        if (cur == "walk/0" && next == "walk/turn") return 0.1f
        if (cur == "run/0" && next == "run/turn") return 0.1f
        if (cur.startsWith("idle/") && next == "walk/start") return 0.3f
        if (cur == "walk/stop" && next.startsWith("idle/")) return 0.4f
        if (cur == "walk/0" && next.startsWith("idle/")) return 0.25f
        if (cur.startsWith("idle/") && next == "walk/0") return 0.25f
        // Zero mix: the next animation starts without blending from these endings.
        if (cur == "scene/grandma_pet/end") return 0f
        if (cur == "grandpa/fisher/fishing_busted") return 0f
        return super.getTransitionDelay(cur, next)
    }

    /** The village the cat lives in. */
    val village: VillageArena
        get() = arenaActor.arena as VillageArena

    val host: VillageArena
        get() = village

    /** The arena's events; a sticky event that is still pending is a tag ("fishing", "milk_bowl"). */
    @get:JvmName("eventBusProperty")
    val eventBus: EventBus
        get() = getEventBus()

    @get:JvmName("rngProperty")
    protected val rng: Random
        get() = getRandom()

    @get:JvmName("elapsedSecondsProperty")
    val elapsedSeconds: Float
        get() = getElapsedSeconds()

    /** The two-actor scene this script is part of, if any. */
    protected var interaction: ArenaBattle?
        @JvmName("interactionProperty") get() = getInteraction()
        @JvmName("setInteractionProperty") set(value) = setInteraction(value)

    /** What a cat's "interaction_request" carries: no delay, the answer is wanted at once. */
    protected val interactionDelay = 0

    /** Told to finish: the script ends once its queue has run empty. */
    val isDone: Boolean
        get() = commandQueue.finishRequest.isSet

    override fun doInit() {
        super.doInit()
        // Held under a scene's name, the cat is on its way to that scene (as a SceneScript's actor).
        lockName?.let { arenaActor.lock(it); arenaActor.goingActivity = it }
        onAttach()
    }

    override fun onStart() {
        onEnter()
        setup()
        playSequence()
    }

    /** Called when the script starts on its cat, before its steps are queued. */
    open fun onAttach() {}

    /** Called when the script ends, finished or cancelled. */
    open fun onDetach() {}

    open fun onStop() {}

    open fun onEnter() {}

    open fun setup() {}

    /** Queues the script's steps. */
    open fun playSequence() {}

    open fun onExit() {}

    /** Called when every queued step has run; by default the script thinks again. */
    open fun onQueueEmpty() {
        add(IdleAction())
    }

    override fun onThinkStep() {
        execute()
    }

    /** What the script does when its steps have run; by default it is done and hands the cat back. */
    open fun execute() {
        finish()
    }

    override fun onEvent(event: Any?) {
        onEvent(event as EventBus.Event)
    }

    open fun onEvent(event: EventBus.Event) {}

    fun addAction(action: Action) = add(action)

    fun runCommand(action: Action) = add(action)

    fun addScript(script: ActionEvent) = add(script)

    fun addActivity(script: ActionEvent) = add(script)

    fun addBehavior(script: ActionEvent) = add(script)

    /** Queues [script] ahead of every waiting step. */
    fun addScriptNow(script: ActionEvent) {
        if (script is CatActorBase && isActorSet) script.actor = actor
        commandQueue.push(ScriptCommand(script))
    }

    /** Queues [script]; [callback] hears it when it has ended. */
    fun addScriptThen(script: ActionEvent, callback: (ActionEvent) -> Unit) = add(script) { callback(script) }

    /** Queues [name], mixed from what plays before it. */
    fun playAnimation(name: String) = add(Animation(name))

    /** Queues [name], started at once with no mix. */
    fun startAnimation(name: String) = add(PlayCommand(name))

    /** Queues the cat's change to [pose]. */
    fun setPose(pose: Pose) = add(cat.createPoseActivity(pose))

    /** The script finishes once what is queued now has run. */
    fun finishLater() {
        commandQueue.finishRequest.set()
    }

    fun end() = finish()


    /** The scene name the cat is held under while this script runs. */
    private var lockName: String? = null

    fun setLockName(name: String) {
        lockName = name
    }

    // Under the names the grandma and two-cat scenes call.
    fun pushScript(script: ActionEvent) = addScriptNow(script)

    fun queueAction(script: ActionEvent) = add(script)

    fun setDefaultPose(pose: Pose) = setPose(pose)

    fun setMovementType(pose: Pose) = setPose(pose)

    /** The scene is over for the cat: it goes back to what it did before. */
    fun fallbackToDefault() = finish()

    /** One of the arena's levels, drawn at random. */
    fun randomLocation(): LandscapeLevel.LevelId = LevelList.randomLevel(arenaActor.arenaModel.levels).kind

    companion object
}

/** Whether the sticky event [type] is pending on the bus. */
fun EventBus.hasTag(type: String): Boolean = hasPendingEvent(type)


// A cat script's actor is its CatActor: the cat members its steps call on `actor`.
internal fun Actor2d.randomizeStart() = (this as CatActor).randomizeStart()
internal fun Actor2d.xForDirection(direction: Int) = (this as CatActor).xForDirection(direction)
internal fun Actor2d.isHiddenFlag() = (this as CatActor).isHiddenFlag
internal fun Actor2d.startActor() = (this as CatActor).startActor()
internal fun Actor2d.setPseudoZ(z: Float) = (this as CatActor).setPseudoZ(z)
internal fun Actor2d.startAnimation(name: String) = (this as CatActor).startAnimation(name)
internal fun Actor2d.setLocation(level: LandscapeLevel.LevelId) = (this as CatActor).setLocation(level)
internal fun Actor2d.setMovementType(type: String) = (this as CatActor).setMovementType(type)
internal fun Actor2d.resetActivityState() = (this as CatActor).resetActivityState()
internal var Actor2d.state: LandscapeLevel.LevelId
    get() = (this as CatActor).state
    set(value) {
        (this as CatActor).state = value
    }
