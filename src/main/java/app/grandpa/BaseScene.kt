package app.grandpa

import action.Action
import app.command.FinishCommand
import arena.AnimationTrackController
import app.person.HomeActor
import arena.ArenaScript
import arena.ArenaSoundPlayer
import sound.SoundClip
import arena.IdleAction
import village.VillageArena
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
    companion object {
        /** The slots of grandpa's skeleton that scenes tint: his hat and its white band. */
        private val slotNames = arrayOf("hat", "hat_1", "wite")

        fun getSlotNames(): Array<String> = slotNames
    }

    private val head: HeadController by lazy { HeadController(this) }

    /** Cleanup when the scene finishes, before the script lets go of the actor. */
    protected open fun onFinish() {}

    /** Adds the scene's event listeners; called as the scene starts. */
    open fun subscribe() {}

    /** Removes the scene's event listeners; called as the scene finishes. */
    open fun unsubscribe() {}

    override fun doStart() {
        subscribe()
        super.doStart()
    }

    override fun doFinish() {
        unsubscribe()
        onFinish()
        head.setMode(HeadController.Mode.NONE)
        super.doFinish()
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        if (isRunning) head.update(dt / 1000f)
    }

    /**
     * When the last queued command is done the scene thinks again ([onThinkStep] through an
     * [IdleAction]), so each think step can queue the next part of the scene.
     */
    override fun onCommandDone(v: Action) {
        super.onCommandDone(v)
        if (isRunning && v !is IdleAction && commandQueue.isEmpty) beginScript()
    }

    /** Ends the running command, after [onComplete], once grandpa's clip on [track] has completed. */
    fun updateTrack(track: Int, dt: Float, onComplete: () -> Unit = {}) {
        val entry = grandpa.trackEntries[track]
        val current = commandQueue.current
        if ((entry == null || entry.isComplete) && current != null && !current.isFinished) {
            onComplete()
            current.complete()
        }
    }

    fun updateCurrentAction(dt: Float) {
        updateTrack(0, dt)
    }

    val villageArena: VillageArena
        get() = arenaActor.arena as VillageArena

    fun addCommand(cmd: Action) {
        add(cmd)
    }

    fun createFinishCommand(): Action = FinishCommand()

    /** Grandpa goes into the house through the door (his exit clip with the door's), then is hidden. */
    fun createExitAction(): Action = object : HomeActor.ActorTask() {
        override fun perform() {
            val (body, door) = grandpa.getExitAnimation(0)
            getScriptHelper().play(0, body, false)
            villageArena.door.playDoorAnimation(door, getSpeedFactor())
        }

        override fun doFinish() {
            grandpa.isVisible = false
            // Leaving the world ends the scene (ArenaScript finishes on the actor's exit).
            grandpa.exited()
        }
    }

    fun getTrackController(): AnimationTrackController = getScriptHelper()

    fun getHeadController(): HeadController = head

    /** Stops the body clip now playing on track 0, so the next one starts from no mix. */
    fun stopAnimation() {
        getScriptHelper().stop(0)
    }

    /** Grandpa, whose scene this is. */
    val grandpa: GrandpaActor
        get() = actor as GrandpaActor

    val ownActor: GrandpaActor
        get() = grandpa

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

    val arenaSoundPlayer: ArenaSoundPlayer
        get() = arenaActor.soundPlayer

    /** The arena's sound clip [path] ("village/float.ogg"). */
    fun loadSound(path: String): SoundClip = arenaActor.arena.soundManager.getSound(path)

    val trackController: AnimationTrackController
        get() = getScriptHelper()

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

    /** Cancels the command now running, so the queue moves on to the next. */
    fun cancelCommand() {
        commandQueue.current?.cancel()
    }

    fun insertCommand(cmd: Action) {
        getCommandQueue().push(cmd)
    }

    /**
     * The clip grandpa turns through when he walks off after the scene's clip [walkAnim] (played
     * forward when [forward]); null for none.
     */
    open fun getWalkAnim(walkAnim: String, forward: Boolean): String? = null

    override fun resolveAnimations(cur: String, next: String): Array<String>? {
        if (next.startsWith("walk") || next.startsWith("rotation/")) {
            val turn = getWalkAnim(cur, true)
            if (turn != null && turn != next) return arrayOf(turn)
        }
        return super.resolveAnimations(cur, next)
    }

    /** Whether the scene takes over the base animation [name] (walk, idle) itself. */
    open fun allowsBaseAnim(name: String): Boolean = false

    /** Seconds the head rests after [headAnim] before the next head turn. */
    open fun getHeadAnimationDelay(headAnim: String): Float {
        return Helpers.randomFloat(2f, 5f)
    }
}
