package app.grandpa

import action.Action
import app.command.FinishCommand
import arena.AnimationTrackController
import arena.ArenaScript
import arena.EventBus
import action.PlayCommand
import character.HeadController
import util.Helpers

/**
 * The base of grandpa's scenes: an [ArenaScript] whose start hook is [onStart], whose think hook
 * is [onThinkStep] and whose cleanup hook is [onFinish], with the head controller that turns
 * grandpa's head on its own track while the body plays the scene.
 */
abstract class BaseScene(id: String) : ArenaScript(id) {
    private val head: HeadController by lazy { HeadController(this) }

    /** Cleanup when the scene finishes, before the script lets go of the actor. */
    protected open fun onFinish() {}

    override fun doFinish() {
        onFinish()
        head.setMode(HeadController.Mode.NONE)
        super.doFinish()
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        if (isRunning) head.update(dt / 1000f)
    }

    fun addCommand(cmd: Action) {
        add(cmd)
    }

    fun createFinishCommand(): Action = FinishCommand()

    fun getTrackController(): AnimationTrackController = getScriptHelper()

    fun getHeadController(): HeadController = head

    /** Stops the body clip now playing on track 0, so the next one starts from no mix. */
    fun stopAnimation() {
        getScriptHelper().stop(0)
    }

    /** Grandpa, whose scene this is. */
    val grandpa: GrandpaActor
        get() = actor as GrandpaActor

    val grandpaActor: GrandpaActor
        get() = grandpa

    val spineActor: GrandpaActor
        get() = grandpa

    @get:JvmName("eventBusProperty")
    val eventBus: EventBus
        get() = getEventBus()

    @get:JvmName("elapsedSecondsProperty")
    val elapsedSeconds: Float
        get() = getElapsedSeconds()

    val trackController: AnimationTrackController
        get() = getScriptHelper()

    /** The season now shown: "winter", "spring", "summer" or "autumn". */
    fun getSeason(): String = getLandscape().context.model.seasonState.seasonId

    /** Whether the scene can run now (season, weather ...); grandpa's wander skips it when not. */
    open fun isAvailable(): Boolean = true

    /** Called before the scene is started again by grandpa's wander. */
    open fun prepare() {}

    fun addAction(cmd: Action) {
        add(cmd)
    }

    fun enqueue(cmd: Action) {
        add(cmd)
    }

    fun runAction(cmd: Action) {
        add(cmd)
    }

    fun addAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun playAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun play(name: String) {
        add(PlayCommand(name))
    }

    fun queueAnimation(name: String) {
        add(PlayCommand(name))
    }

    fun callback(callback: (Action) -> Unit) {
        addCallback(callback)
    }

    fun onAction(callback: (Action) -> Unit) {
        addCallback(callback)
    }

    fun insertCommand(cmd: Action) {
        getCommandQueue().push(cmd)
    }

    /** Whether the scene takes over the base animation [name] (walk, idle) itself. */
    open fun allowsBaseAnim(name: String): Boolean = false

    /** Seconds the head rests after [headAnim] before the next head turn. */
    open fun getHeadAnimationDelay(headAnim: String): Float {
        return Helpers.randomFloat(2f, 5f)
    }
}
