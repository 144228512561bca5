package app.script

import action.Action
import app.command.EndCommand
import app.command.WaitAction
import arena.ArenaBattle
import arena.ArenaScript
import arena.ArenaTarget
import arena.EventBus
import arena.IdleAction
import rs.lib.mp.gl.actor.Actor
import script.ActionEvent
import village.VillageArena
import kotlin.random.Random

/**
 * The base of grandma's scripts: an [ArenaScript] whose start hook is [onStart], whose think hook
 * is [onThinkStep] and whose cleanup hook is [onFinish]. A script made of [run], [loop] and [end]
 * runs [run] once, [loop] on each think step until [complete] is called, then [end], and finishes
 * when what they queued has played. The script thinks again whenever its queue has run empty.
 */
abstract class ScriptBase(id: String) : ArenaScript(id) {
    /**
     * Set only by complete(); ended makes sure end() and its EndCommand are queued once per run.
     */
    private var completed = false
    private var ended = false

    /** Where the actor looks; shared with the script that runs this one. */
    var arenaHelper = ScriptHelper(this)

    /** The same helper under the name the bench uses to stop the actor's own looking around. */
    val controller: ScriptHelper get() = arenaHelper

    /** Actors this script keeps an eye on. */
    val trackedActors = ArrayList<Actor>()

    /**
     * Throws ClassCastException when the actor's arena is not a VillageArena.
     */
    val village: VillageArena get() = arenaActor.arena as VillageArena

    /**
     * The JVM getter names here and below keep these properties apart from the getLandscape(),
     * getRandom(), getEventBus() and getScriptHelper() they call.
     */
    @get:JvmName("landscapeProperty")
    val landscape: landscape.Landscape get() = getLandscape()

    val spineActor get() = arenaActor

    val context: landscape.LandscapeContext get() = getLandscape().context

    val battle: ArenaBattle? get() = getInteraction()

    @get:JvmName("rngProperty")
    val rng: Random get() = getRandom()

    @get:JvmName("eventBusProperty")
    val eventBus: EventBus get() = getEventBus()

    @get:JvmName("scriptHelperProperty")
    val scriptHelper get() = getScriptHelper()

    /** Cleanup when the script finishes, before it lets go of the actor. */
    protected open fun onFinish() {}

    /** The scene scripts' name for their cleanup, run after [onFinish]. */
    protected open fun onExit() {}

    /**
     * Both cleanups run while the script still holds the actor; super lets go of it last.
     */
    override fun doFinish() {
        onFinish()
        onExit()
        super.doFinish()
    }

    /**
     * prepare() runs first, so run() can rely on what it sets up.
     */
    override fun onStart() {
        prepare()
        run()
    }

    override fun onThinkStep() {
        if (!completed) {
            loop()
        } else if (!ended) {
            // Set first, so the end and its EndCommand are queued only once, even if thinking runs
            // again.
            ended = true
            end()
            // The EndCommand goes after whatever end() queued, so the script finishes once those
            // have played.
            add(EndCommand())
        }
    }

    /** A think step that queues nothing once a finish is requested ends the idle, so the script finishes. */
    override fun think() {
        super.think()
        val queue = getCommandQueue()
        // Cancelled commands do not count: a queue holding only cancelled ones is treated as
        // empty.
        if (queue.finishRequest.isSet && (queue.pendingCommands + queue.deferredCommands).none { !it.isCancelled }) {
            // Completing the idle lets the queue run out, instead of the idle waiting and thinking
            // each tick.
            queue.activeCommands.filterIsInstance<IdleAction>().forEach { it.complete() }
        }
    }

    override fun doTick(dt: Long) {
        // Thinks before the tick runs the queue, so commands from that thinking can start in the
        // same tick.
        thinkAgainIfEmptied()
        super.doTick(dt)
    }

    override fun reset() {
        // Both flags are cleared, so a reused script runs its loop and its end again.
        completed = false
        ended = false
        super.reset()
    }

    open fun prepare() {}
    open fun run() {}
    /**
     * By default a loop step is onSequenceEnd(); the loop goes on until complete() is called.
     */
    open fun loop() {
        onSequenceEnd()
    }

    /** The loop step under the name the knitting gives it: what was queued has played. */
    open fun onSequenceEnd() {}
    open fun end() {}

    /** Ends the loop: the next think step queues [end] and then finishes. */
    fun complete() {
        // Takes effect on the next think step; what is already queued still plays first.
        completed = true
    }

    fun isComplete(): Boolean = completed

    /** Finishes once the queued commands have run. */
    open fun requestFinish() {
        // Only a flag: the queue keeps running, and think() ends the idle once nothing else waits.
        getCommandQueue().finishRequest.set()
    }

    open fun isAvailable(): Boolean = true

    /** Height above the ground the actor stands at in this script. */
    open fun getY(): Float = 0f

    /** A base animation's replacement in this script, or null for none. */
    open fun remapAnim(baseAnim: String): String? = null

    /** The rotation clip that ends [walkAnim] ([z]: turning to face the viewer), or null. */
    open fun rotationAnim(walkAnim: String, z: Boolean): String? = null

    /** An actor watched with addApproach has come within its distance. */
    open fun onApproached(data: ApproachData) {}

    override fun onApproach(data: ApproachData) = onApproached(data)

    /** Whether the actor's own base animation may replace what this script plays. */
    open fun allowsBaseAnim(baseAnim: String): Boolean = true

    /**
     * Blocked when any one of the four hooks says no, so a subclass may override whichever it
     * likes.
     */
    open fun isBlockedAnim(baseAnim: String): Boolean = !allowsBaseAnim(baseAnim) || !canInterruptBase(baseAnim) || !acceptsBaseAnim(baseAnim) || skipBaseAnim(baseAnim)

    // The same question under the names the scene scripts override.
    open fun canInterruptBase(baseAnim: String): Boolean = true
    open fun acceptsBaseAnim(baseAnim: String): Boolean = true
    open fun skipBaseAnim(baseAnim: String): Boolean = false

    /** The target this script places the actor at, where the script names it its director. */
    open fun getDirector(): ArenaTarget? = null

    /**
     * A director target wins; with none, the base class's target is used.
     */
    override fun getTarget(): ArenaTarget? = getDirector() ?: super.getTarget()

    fun addScript(cmd: Action) = add(cmd)
    fun addScript(script: ActionEvent) = add(script)
    fun addAction(cmd: Action) = add(cmd)
    fun addCommand(cmd: Action) = add(cmd)
    fun queue(script: ActionEvent) = add(script)

    /** Puts [cmd] at the head of the waiting commands, so it runs next. */
    fun insertCommand(cmd: Action) = getCommandQueue().push(cmd)

    fun play(name: String) = addPlay(name)
    fun playAnimation(name: String) = addPlay(name)
    fun queueAnimation(name: String) = addPlay(name)

    fun callback(cb: () -> Unit) = addCallback { cb() }

    fun waitFor(ms: Long) = add(WaitAction(ms))

    /**
     * Runs next, ahead of the commands already waiting.
     */
    fun runSubCommand(cmd: Action) = insertCommand(cmd)

    fun addAnimation(name: String) = addPlay(name)

    fun setFacing(direction: Int) {
        arenaActor.direction = direction
    }

    /** The speed the village's own clips (the door) play at with this script. */
    val layoutSpeed: Float get() = getSpeedFactor()

    /** Joins [battle]: it drives this script from now on. */
    fun runInteraction(battle: ArenaBattle) {
        // The same battle that interaction reads back.
        interaction = battle
    }

    /** Whether the actor is at the place [location] (1: on the bench); places are kept on the actor. */
    fun isAt(location: Int): Boolean = arenaActor.locationId == location

    fun setLocation(location: Int) {
        arenaActor.locationId = location
    }

    /** The battle this script is in, as the scenes set it. */
    var interaction: ArenaBattle?
        @JvmName("interactionProperty") get() = getInteraction()
        /**
         * The JVM names keep these accessors apart from getInteraction() and setInteraction(),
         * which they call.
         */
        @JvmName("interactionPropertySet") set(value) = setInteraction(value)

    /** Puts the actor's slots back to their setup attachments, so no item of an earlier activity shows. */
    class ItemAction : Action() {
        override fun start() {
            // The Spine setup pose resets the bones as well as the slots; run as an action so it
            // happens in queue order.
            script.getSpineObject().skeleton.setToSetupPose()
            complete()
        }
    }
}
