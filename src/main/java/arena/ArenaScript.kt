/*
 * Runs an ArenaActor as an ActorScript, with actions and sub-scripts queued in a lazily created
 * CommandQueue that each tick advances only while no sub-script runs. The usual order is doInit,
 * then doStart, then doTick, then finish and doFinish. doInit hooks the exit and direction
 * listeners and applies the enter and exit animations. doStart fires an "appear" event and, when
 * playing, calls beginScript, which queues an IdleAction or finishes at once. Each tick also draws
 * a fading trail polyline, copies track times between paired Spine entries and fires onApproach as
 * named actors come within range. Subclasses plug in through open hooks for thinking, activity
 * requests and animation transitions, while injectAi and endAi attach and detach an ArenaBattle
 * interaction together with an AI function.
 */
package arena

import app.AppContext
import app.BuildConfig
import audio.AudioSystem
import audio.MusicSystem
import action.Action
import action.Animation
import action.CallbackAction
import action.CommandQueue
import action.PlayCommand
import action.ScriptCommand
import action.ScriptCommands
import app.command.WaitCommand
import kotlin.math.max
import kotlin.math.sqrt
import kotlin.random.Random
import landscape.Landscape
import landscape.LandscapeView
import logging.ErrorLogger
import geom.ColorTransform
import geom.Vector2
import math.Vector3
import nav.NavGraph
import rs.core.MpLogger
import rs.core.debug
import rs.core.severe
import rs.lib.mp.gl.actor.Actor2d
import rs.lib.mp.gl.actor.Actor2dEvent
import rs.lib.mp.gl.actor.ActorScript
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Polyline
import rs.lib.mp.spine.SpineObject
import scene.ArenaBaseComponent
import rs.lib.mp.spine.SpineTrackEntry
import script.ActionEvent
import settings.LandscapeSettings
import sound.SoundPlayer
import spine.actor.AnimationOptions
import spine.actor.SpineActor

/**
 * No actor is given at construction; it arrives later through the [actor] setter, which also
 * copies the arena actor's nav graph, so members that reach arenaActor need that assignment first.
 */
abstract class ArenaScript(val id: String) : ActorScript(null) {
    companion object {
        /** A sticky event of [type]: it stays pending until removed, and listeners added later hear it too. */
        fun stickyEvent(type: String): EventBus.Event = EventBus.Event(type, null, isSticky = true)
    }

    val autoStart = true
    private val scaleFactor = 1f
    private val defaultScale = 1f
    /**
     * Read once when the script is built, whereas doTick reads BuildConfig.timeSpeed afresh on
     * every tick.
     */
    private val speedFactor = BuildConfig.timeSpeed
    private var target: ArenaTarget? = null
    private var enterAnimation: String? = null
    private var exitAnimation: String? = null
    /**
     * A bit set tested by hasFlag for any shared bit: with flags 0b0110, hasFlag(0b0010) is true
     * and hasFlag(0b1001) is false.
     */
    private var flags: Int = 0
    private var suspended = false
    /**
     * Milliseconds scaled by BuildConfig.timeSpeed, summed in doTick; with dt 16 and timeSpeed 2
     * it grows by 32 per tick.
     */
    private var elapsedTime: Long = 0

    /**
     * Created on first use and bound to this script; getCommandQueue() and the commandQueue
     * property both hand out this one instance.
     */
    private val actorState: CommandQueue by lazy {
        CommandQueue(this)
    }
    @get:JvmName("commandFactoryLazy")
    private val commandFactory: ScriptCommands by lazy {
        ScriptCommands(this)
    }
    @get:JvmName("actorInfoLazy")
    private val actorInfo: ArenaActorInfo by lazy {
        // Read from the arena actor on first access and cached, so later replacement of
        // arenaActor.info is not seen here.
        arenaActor.info
    }

    /**
     * Added to onExit in doInit and removed in finish as a bound reference to the same function on
     * this receiver, so the two references compare equal and the removal matches.
     */
    private fun onExited(e: Actor2dEvent) {
        handleExit()
    }

    /**
     * onScriptFinish runs on every exit, even when finishOnComplete is false and the script keeps
     * running.
     */
    protected open fun handleExit() {
        onScriptFinish()
        if (finishOnComplete) {
            finish()
        }
    }

    /**
     * Called from doStart, reset and thinkAgainIfEmptied. An empty queue with a pending finish
     * request ends the script instead of idling; otherwise an IdleAction goes through add, and so
     * is deferred if the queue is processing.
     */
    protected open fun beginScript() {
        onBeforeBegin()
        val commandQueue = this.getCommandQueue()
        if (commandQueue.isEmpty && commandQueue.finishRequest.isSet) {
            finish()
            return
        }

        this.add(IdleAction())
    }

    /**
     * Passes true so subclasses can tell that the change came from the actor rather than from the
     * script.
     */
    private fun onActorDirectionChange(e: Actor2dEvent) {
        this.direction3 = this.actor.direction
        this.onDirectionSynced(true)
    }

    /**
     * Assigned in the actor setter from arenaActor.navGraph; spawn, setPositionToNode and
     * navigationGraph read it.
     */
    lateinit var nav: NavGraph

    private var interruptible = false
    private var transitioning = false
    private var sampleTimer: Long = 0
    private var debug = false
    private var offset = Vector2(0f)
    private var interaction: ArenaBattle? = null
    /**
     * Kept only so stopAiIfCurrent can compare against it; endAi resets it to null.
     */
    private var aiFunc: ((ArenaScript) -> Unit)? = null
    /**
     * thinkCount counts think() calls within the current wall-clock second and lastThinkSecond
     * holds that second; together they make the loop guard in think.
     */
    private var thinkCount: Long = 0
    private var lastThinkSecond: Long = 0
    private var skipUpdate = false
    private var speed: Float = 100f
    /**
     * Each pair makes the second entry's trackTime follow the first's on every tick while the
     * first is the current entry on track 0; onCommandDone empties the list.
     */
    private val trackPairs = ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>>()
    private val approaches = ArrayList<ApproachData>()

    private var finishOnComplete = true

    /**
     * Holds the newest 30 samples at most, one every 200 ms of ticks, so about six seconds of
     * path.
     */
    private val trailPositions = ArrayList<Vector2>()
    /**
     * Insertion-ordered and free of duplicates; handed out mutable through getPartners.
     */
    private val partners = LinkedHashSet<Any>()

    @get:JvmName("scriptHelperLazy")
    private val scriptHelper: AnimationTrackController by lazy {
        AnimationTrackController(this)
    }
    /**
     * This lazy value and the next three read the landscape context on first access, so the actor
     * must by then be set and have a landscape; getLandscape throws if the landscape is null.
     */
    @get:JvmName("soundPlayerLazy")
    private val soundPlayer: SoundPlayer by lazy {
        getLandscape().context.soundPlayer
    }
    @get:JvmName("audioLazy")
    private val audio: AudioSystem by lazy {
        getLandscape().context.audio
    }
    private val musicSystem: MusicSystem by lazy {
        getLandscape().context.music
    }
    @get:JvmName("landscapeSettingsLazy")
    private val landscapeSettings: LandscapeSettings by lazy {
        arenaActor.landscapeSettings
    }
    private val rng: Random by lazy {
        // Seeding with the hash code as well as the clock keeps two scripts created in the same
        // millisecond from usually drawing the same sequence.
        Random(AppContext.currentTimeMillis() + hashCode())
    }
    private val navigationGraph: NavGraph by lazy { nav.subGraph(listOf(9, 34, 2, 3)) }
    /**
     * Looked up once, by the actor's name plus "_trace"; a missing child or a non-Polyline is
     * cached as null, so a trace added later is not picked up.
     */
    private val traceActor: Polyline? by lazy {
        getTraceParent().getChildByNameOrNull(actor.name + "_trace") as? Polyline
    }

    open fun onStart() {}

    override fun reset() {
        super.reset()

        // The finish request is cleared before beginScript, so a reset script with an empty queue
        // idles rather than finishing at once.
        this.getCommandQueue().finishRequest.clear()
        beginScript()
    }

    override var actor: Actor2d
        get() = super.actor
        set(value) {
            super.actor = value
            // Every assignment of the actor refreshes nav from the new arena actor.
            nav = arenaActor.navGraph
        }

    /**
     * onStart runs before the "appear" event goes out, and beginScript runs only if the script is
     * playing.
     */
    override fun doStart() {
        super.doStart()

        onStart()

        arenaActor.eventBus.dispatch(EventBus.Event("appear", this))
        if (isPlay) {
            beginScript()
        }
    }

    /**
     * When the arena actor is in debug mode, a sub-script that ends without being cancelled
     * finishes the whole script.
     */
    override fun doSubScriptFinish(subScript: ActionEvent) {
        super.doSubScriptFinish(subScript)
        if (!subScript.isCancelled && arenaActor.isDebug) {
            finish()
        }
    }

    override fun doFinish() {
        super.doFinish()
        debug("[" + getLandscapeView().name + "] finish script: " + id + " for " + arenaActor.name)
        // Removes the same bound reference that doInit added.
        arenaActor.onDirectionChange.remove(this::onActorDirectionChange)

        // Entries may be null, so each one is checked before its listener is dropped.
        for (trackEntry in arenaActor.trackEntries) {
            trackEntry?.removeListener()
        }
        approaches.clear()
        traceActor?.clear()
    }


    override fun doInit() {
        super.doInit()

        val actor = arenaActor

        // The enter and exit animations go to the actor only when set; the override is cleared and
        // the animation speed reset to 1 whatever the earlier script left.
        actor.onExit.add(this::onExited)

        if (enterAnimation != null) {
            actor.setEnterAnimation(enterAnimation!!)
        }
        if (exitAnimation != null) {
            actor.setExitAnimation(exitAnimation!!)
        }
        actor.setAnimationOverride(null)
        actor.setAnimationSpeed(1f)

        direction3 = this.actor.direction

        this.actor.onDirectionChange.add(this::onActorDirectionChange)
    }

    /**
     * dt is in milliseconds; the queue gets seconds, so dt 16 becomes 0.016.
     */
    override fun doTick(dt: Long) {
        val dtSeconds = dt.toFloat() / 1000f
        elapsedTime += (dt.toFloat() * BuildConfig.timeSpeed).toLong()
        val actor = this.actor
        val obj = getSpineObject()
        // Key values go into ErrorLogger before the throw, so the crash report shows which of the
        // conditions failed and for which actor and script.
        if (actor.isDisposed || !obj.isLoaded() || obj.skeletonHandle == -1) {
            ErrorLogger.setBoolean("actor.isDisposed", actor.isDisposed)
            ErrorLogger.setBoolean("actor.isOnStage", actor.isOnStage)
            ErrorLogger.setBoolean("obj.isLoaded", obj.isLoaded())
            ErrorLogger.setBoolean("obj.isDisposed", obj.isDisposed)
            ErrorLogger.setString("obj.path", obj.path)
            ErrorLogger.setString("obj.skelHash", obj.skelHash)
            ErrorLogger.setInt("obj.handle", obj.skeletonHandle)
            ErrorLogger.setString("name", actor.name)
            ErrorLogger.setString("script.id", id)
            throw IllegalStateException("actor is disposed or obj is NOT loaded")
        }

        // The base tick runs before the skipUpdate check, so skipping stops only this class's
        // work, including the begin and end update bracket.
        super.doTick(dt)

        if (skipUpdate) return

        arenaActor.beginUpdate()

        // While a sub-script is set, the queue stands still; it moves on once the sub-script is
        // done.
        if (subScript == null)
            getCommandQueue().tick(dtSeconds)

        sampleTimer += dt
        val trace = this.traceActor
        // sampleTimer grows even with no trace, and any overshoot is dropped on reset: with 16 ms
        // ticks a sample falls on the 13th tick, at 208 ms.
        if (trace != null && sampleTimer >= 200) {
            trailPositions.add(getWorldPosition())
            // Dropping the oldest point caps the window at 30 samples.
            if (trailPositions.size > 30) {
                trailPositions.removeAt(0)
            }
            sampleTimer = 0
            // The screen x comes from both world coordinates and the screen y from depth alone, so
            // the trail is drawn at ground height 0.
            trace.setPoints(Array(trailPositions.size) {
                val p = trailPositions.get(it)
                val projector = getLandscape().projector
                Vector2(projector.projectX(p.data[0], p.data[1]), projector.projectY(0f, p.data[1]))
            })
            // The alpha rises with age order: index 0 is fully transparent and, with 30 points,
            // the newest has sqrt(29/30) ≈ 0.98; RGB stays at 1, 0.5, 0.
            trace.setColors(Array(trailPositions.size) { index ->
                ColorTransform(1f, 0.5f, 0f, sqrt((index.toFloat() / trailPositions.size).toDouble()).toFloat())
            })
        }
        // Only pairs whose first entry is the current entry on track 0 are synced; others keep
        // their own time.
        val current = getSpineObject().state.getCurrent(0)
        if (current != null) {
            for (pair in trackPairs) {
                if (pair.first == current) {
                    pair.second.trackTime = pair.first.trackTime
                }
            }
        }
        // Runs inside the update bracket, so onApproach handlers see the actor mid-update.
        updateApproaches()

        arenaActor.endUpdate()
    }

    /**
     * Each entry's actor is looked up by name in the trace parent until found; while it is missing
     * or not loaded, the entry is skipped and keeps its isInside state.
     */
    private fun updateApproaches() {
        for (data in approaches) {
            if (data.cachedActor == null) {
                data.cachedActor = getTraceParent().getChildByNameOrNull(data.actorName) as? SpineActor
            }
            val cached = data.cachedActor
            if (cached == null || !cached.isLoaded) {
                continue
            }
            val delta = Vector2(cached.worldX, cached.worldZ).sub(getWorldPosition())
            // The squared distance is compared with the squared radius, and the boundary counts as
            // inside: dist 100 and delta (60, 80) give 3600 + 6400 = 10000, which is inside.
            if (delta.data[0] * delta.data[0] + delta.data[1] * delta.data[1] <= data.dist * data.dist) {
                // onApproach fires once per entry into range, before approachCount is raised, so
                // the handler sees the count of earlier entries.
                if (!data.isInside) {
                    data.isInside = true
                    onApproach(data)
                    data.approachCount = data.approachCount + 1
                }
                continue
            }
            // Leaving the range re-arms the entry for the next approach.
            data.isInside = false
        }
    }


    /**
     * Removes the exit listener, restores the actor's animations when the script had changed them,
     * and empties the queue before the base finish runs.
     */
    override fun finish() {
        val actor = arenaActor

        actor.onExit.remove(this::onExited)

        if (exitAnimation != null || enterAnimation != null) {
            actor.restoreAnimations()
        }
        // Commands are cancelled before the queue is cleared, so their own cancel handling runs
        // first.
        getCommandQueue().cancel()
        getCommandQueue().clear()

        // A script that is no longer the actor's current one leaves the actor's active state
        // alone.
        if (actor.script == this) {
            debug("finish for " + actor.name + ", this=" + this + ", isCancelled=" + isCancelled)
            actor.setScriptActive(false)
        }
        super.finish()
    }

    override fun toString(): String {
        return "ScriptArenaActor, id=$id"
    }

    fun isDebug(): Boolean {
        return debug
    }

    @get:JvmName("isDebugProperty")
    val isDebug: Boolean
        get() = debug

    fun setDebug(b: Boolean) {
        this.debug = b
    }

    /**
     * A nested ArenaScript takes over this script's actor when one is set; the callback goes to
     * the ScriptCommand, not to an onFinish listener.
     */
    fun add(script: ActionEvent, callback: ((Action) -> Unit)? = null) {
        if (script is ArenaScript) {
            if (isActorSet) {
                script.actor = actor
            }
        }
        val command = ScriptCommand(script, callback)
        // While the queue is processing, new commands go to its deferred list rather than straight
        // into the queue.
        if (getCommandQueue().isProcessing) {
            getCommandQueue().addDeferred(command)
        } else {
            add(command)
        }
    }

    /**
     * An onFinish listener is added even when callback is null; with a callback it receives the
     * finished command itself.
     */
    fun add(cmd: Action, callback: ((Action) -> Unit)? = null) {
        cmd.onFinish.add {
            callback?.invoke(cmd)
        }
        if (getCommandQueue().isProcessing) {
            getCommandQueue().addDeferred(cmd)
        } else {
            getCommandQueue().add(cmd)
        }
    }

    fun addPlay(name: String, looping: Boolean = false, backward: Boolean = false) {
        add(PlayCommand(name, looping, backward))
    }

    fun addPlayMixed(name: String, looping: Boolean = false, backward: Boolean = false) {
        add(Animation(name, looping, backward))
    }

    /**
     * Attaches the actor to [target] and adds the target's script, if any.
     * @param target
     */
    fun attachTarget(target: ArenaTarget) {
        // The target is applied to the actor first, and its script, if any, is queued behind
        // whatever is already queued.
        target.applyTo(arenaActor)
        val s = target.getScript()
        if (s != null) {
            this.add(s)
        }
    }

    /**
     * Runs [script] as the only command of the queue.
     */
    fun run(script: ActionEvent, callback: ((Action) -> Unit)? = null) {
        // Goes through enqueueCommand, so it throws IllegalStateException when the queue already
        // holds commands.
        val command = ScriptCommand(script, callback)
        enqueueCommand(command)
    }

    /**
     * Waits [delay] before invoking [callback].
     * The callback is skipped if the script is no longer running or was cancelled.
     */
    fun waitThen(delay: Long, callback: () -> Unit) {
        val waitCommand: Action = WaitCommand(delay)
        // The callback is skipped if the script stopped running, was cancelled, or the wait itself
        // was cancelled.
        waitCommand.onFinish.add { cmdDelay ->
            if (!isRunning) return@add
            if (isCancelled) return@add
            if (!cmdDelay.isCancelled) {
                callback()
            }
        }
        this.add(waitCommand)
    }

    /**
     * Destination minus source, both projected to the screen; toImageSpace may overwrite a
     * too-small depth inside the passed vectors.
     */
    fun getRelativeOffset(srcWS: Vector2, dstWS: Vector2): Vector2 {
        return this.toImageSpace(dstWS).sub(this.toImageSpace(srcWS))
    }

    /**
     * No duplicate check: the same data added twice is tested twice per tick.
     */
    protected fun addApproach(data: ApproachData) {
        approaches.add(data)
    }

    protected open fun onApproach(data: ApproachData) {
    }

    fun setInterruptible(interruptible: Boolean) {
        this.interruptible = interruptible
    }

    /**
     * Adds [cmd] to the empty command queue and starts processing it.
     */
    fun enqueueCommand(cmd: Action) {
        // Requires an empty queue, then starts processing at once rather than on the next tick.
        if (!getCommandQueue().isEmpty) {
            throw IllegalStateException("Command processor is not empty")
        }
        getCommandQueue().add(cmd)
        getCommandQueue().process()
    }

    protected open fun onActivityRequest(activityId: String): ActivityResult {
        return ActivityResult.REJECT
    }

    /**
     * A child ArenaScript answers first and any result other than PASS wins. Its default
     * onActivityRequest returns REJECT, so this script only gets to answer when the child's
     * override returns PASS.
     */
    fun requestActivity(activity: String): ActivityResult {
        val childScript = subScript
        if (childScript is ArenaScript) {
            val result = childScript.requestActivity(activity)
            if (result != ActivityResult.PASS) {
                return result
            }
        }
        return onActivityRequest(activity)
    }

    open fun getBaseSpeed() : Float {
        return 0f
    }

    /**
     * Reads and writes arenaActor.direction directly, with no copy held in the script.
     */
    var direction3: Int
        get() = arenaActor.direction
        set(direction) {
            arenaActor.direction = direction
        }

    /**
     * startWalking and startRunning set the speed name and the speed together; isRunningMode
     * checks only the name.
     */
    fun startWalking() {
        arenaActor.speedName = "walk"
        setSpeed(arenaActor.walkSpeed)
    }

    fun startRunning() {
        arenaActor.speedName = "run"
        setSpeed(arenaActor.runSpeed)
    }

    fun isRunningMode(): Boolean {
        return arenaActor.speedName == "run"
    }

    /**
     * The cast throws ClassCastException if the actor's content is not a SpineObject.
     */
    fun getSpineObject(): SpineObject {
        return actor.content as SpineObject
    }

    @get:JvmName("spineObjectProperty")
    val spineObject: SpineObject
        get() = getSpineObject()

    fun getSoundPlayer(): SoundPlayer {
        return soundPlayer
    }

    fun isInterruptible(): Boolean {
        return interruptible
    }

    fun getCommandFactory(): ScriptCommands {
        return commandFactory
    }

    fun getCommandQueue(): CommandQueue {
        return actorState
    }

    @get:JvmName("commandQueueProperty")
    val commandQueue: CommandQueue
        get() = actorState

    fun getActorInfo(): ArenaActorInfo {
        return actorInfo
    }

    open fun getTarget(): ArenaTarget? {
        return target
    }

    fun getFlags(): Int {
        return flags
    }

    fun setFlags(flags: Int) {
        this.flags = flags
    }

    fun hasFlag(flag: Int): Boolean {
        return (flag and flags) != 0
    }

    open fun onFlagChanged(added: Int) {
    }

    /**
     * Clears the track pairs; an override that skips super keeps the old pairs syncing.
     */
    open fun onCommandDone(v: Action) {
        trackPairs.clear()
    }

    open fun onDirectionSynced(fromActor: Boolean) {}

    open fun getScaleFactor(): Float {
        return scaleFactor
    }

    /**
     * Offset subtracted from the actor's world position in [getWorldPosition].
     */
    fun getOffset(): Vector2 {
        return offset
    }

    /**
     * The offset is subtracted from the actor's (worldX, worldZ): at (100, 50) with offset (10, 5)
     * the result is (90, 45).
     */
    fun getWorldPosition(): Vector2 {
        return Vector2(actor.worldX, actor.worldZ).sub(offset)
    }

    @get:JvmName("worldPositionProperty")
    val worldPosition: Vector2
        get() = getWorldPosition()

    fun toImageSpace(posWS: Vector2): Vector2 {
        // The depth, data[1], is logged and raised to 1e-06 inside the caller's vector before
        // projection; the point is projected at height 0.
        if (posWS.data[1] < 1e-06f) {
            severe(actor.name + ".toImageSpace() z is too small: " + posWS.data[1] + ". worldZ=" + actor.worldZ)
            posWS.data[1] = 1e-06f
        }
        return getLandscapeView().camera.worldToScreen(Vector3(posWS.data[0], 0f, posWS.data[1]))
    }

    /**
     * The same clamp on data[2], again written into the given vector.
     */
    fun toImageSpace(posWS: Vector3): Vector2 {
        if (posWS.data[2] < 1e-06f) {
            severe(actor.name + ".toImageSpace() z is too small: " + posWS.data[2] + ". worldZ=" + actor.worldZ)
            posWS.data[2] = 1e-06f
        }
        return getLandscapeView().camera.worldToScreen(posWS)
    }

    /**
     * The depth is taken from the camera for the screen y, then both screen coordinates are turned
     * back into world space at that depth.
     */
    fun toWorldSpace(posIS: Vector2): Vector3 {
        return toWorldSpaceAtDepth(posIS, getLandscapeView().camera.getDepthAtScreenY(posIS.data[1]))
    }

    fun toWorldSpaceAtDepth(posIS: Vector2, z: Float): Vector3 {
        val camera = getLandscapeView().camera
        return Vector3(camera.screenToWorldX(posIS.data[0], z), camera.screenToWorldY(posIS.data[1], z), z)
    }

    protected fun getDefaultScale(): Float {
        return defaultScale
    }

    /**
     * Acts only on a change of battle; a new battle gets injectAI unless it is already injected,
     * and null simply drops the link.
     */
    protected fun setInteraction(value: ArenaBattle?) {
        if (interaction != value) {
            interaction = value
            if (value != null) {
                if (!value.isInjected()) {
                    value.injectAI()
                }
            }
        }
    }

    protected fun getInteraction(): ArenaBattle? {
        return interaction
    }

    protected open fun isAiPaused(): Boolean {
        return false
    }

    /**
     * Requires an interaction; checkNotNull throws IllegalStateException when there is none.
     */
    fun endAi() {
        if (MpLogger.rd && (debug || arenaActor.isTraced)) {
            debug("=== " + actor.name + ": extractAI")
        }
        // The battle is kept locally so it can still be told after the script has dropped it.
        val interaction = checkNotNull(this.interaction)
        if (!interaction.isFinished() && !actor.isDisposed) {
            onAiRemoved()
        }
        aiFunc = null
        setInteraction(null)
        // onAiEnded reaches the old battle only after aiFunc and the interaction are cleared.
        interaction.onAiEnded()
    }

    protected open fun onAiRemoved() {
    }

    fun getTrackPairs(): ArrayList<Pair<SpineTrackEntry, SpineTrackEntry>> {
        return trackPairs
    }

    /**
     * Follows the same deferral rule as add but attaches no onFinish listener.
     */
    fun addCallback(callback: (Action) -> Unit) {
        val callbackCommand = CallbackAction(callback)
        if (getCommandQueue().isProcessing) {
            getCommandQueue().addDeferred(callbackCommand)
        } else {
            getCommandQueue().add(callbackCommand)
        }
    }

    fun skipCommands() {
        // The finish request is cleared first, so a queue emptied this way does not on that
        // account make beginScript finish the script.
        getCommandQueue().finishRequest.clear()
        for (cmd in getCommandQueue().activeCommands) {
            cmd.isCancelled = true
        }
        for (cmd in getCommandQueue().pendingCommands) {
            cmd.isCancelled = true
        }
        // Cancels every active and pending command without removing them; the queue drops them
        // itself. A running sub-script is cancelled too, so its command ends and the queue goes on.
        subScript?.cancel()
    }

    /**
     * Unlike skipCommands, this cancels the sub-script only when it is an ArenaScript, and it
     * clears the queue at once rather than marking commands cancelled.
     */
    fun stopScript() {
        val script = subScript
        if (script is ArenaScript) {
            script.cancel()
        }
        getCommandQueue().finishRequest.clear()
        getCommandQueue().clear()
    }

    fun restart() {
        onScriptRestart()
    }

    /**
     * Starts the AI with the given interaction and remembers [func].
     * @param interaction
     * @param func
     */
    fun injectAi(interaction: ArenaBattle, func: (ArenaScript) -> Unit) {
        if (MpLogger.rd && (debug || arenaActor.isTraced)) {
            debug("=== " + this.actor.name + ": injectAI")
        }
        // setInteraction may inject the AI into the battle before the function is stored.
        setInteraction(interaction)
        aiFunc = func
    }

    fun getAiFunc(): ((ArenaScript) -> Unit)? {
        return aiFunc
    }

    /**
     * Calls [endAi] if [func] is the current AI function.
     * @param func the function that is looked for
     * @return `true` if [func] matched and [endAi] was called
     */
    fun stopAiIfCurrent(func: (ArenaScript) -> Unit): Boolean {
        // Matches only an equal function object, so the caller must pass the same reference it
        // gave to injectAi.
        if (aiFunc == func) {
            this.endAi()
            return true
        }
        return false
    }

    /**
     * Counts calls per wall-clock second, paused AI included. Names are logged from about the
     * 200th call in one second, and the call fails from about the 300th; onThinkStep has already
     * run on the call that throws.
     */
    open fun think() {
        // Thinking only runs while the script plays (not paused).
        if (isPlay) {
            if (!isAiPaused()) {
                onThinkStep()
            }
            if (thinkCount > 200L) {
                ErrorLogger.setString("Actor.name", actor.name)
                ErrorLogger.setString("Script.id", id)
                if (thinkCount > 300L) {
                    throw IllegalStateException("Too many thinkings, looks like an infinite loop.")
                }
            }
            thinkCount += 1
            // The first call in a new second resets the count to 0 after incrementing it.
            val second = AppContext.currentTimeMillis() / 1000
            if (lastThinkSecond != second) {
                lastThinkSecond = second
                thinkCount = 0
            }
        }
    }

    protected open fun onThinkStep() {
        // no default think step
    }

    open fun pickAnimation(x: Float, forward: Boolean): String? {
        return null
    }

    /**
     * Returns the speed at which the character's animation should be played, based on the animation name.
     *
     * @param trackIndex the index of the track.
     * @param name the name of the animation.
     * @return the animation speed as a float.
     */
    open fun getSpeedForAnim(trackIndex: Int, name: String): Float {
        // "walk/left" on track 0 gets walkAnimationSpeed, but on track 1 it gets 1; any
        // "rotation/" animation gets defaultScale, which is 1.
        if (name.startsWith("walk/") && trackIndex == 0) {
            return arenaActor.walkAnimationSpeed;
        }
        if (name.startsWith("rotation/")) {
            return defaultScale
        }
        return 1f
    }

    open fun resolveAnimations(cur: String, next: String): Array<String>? {
        // The actor's current transition animation wins; failing that, two rotation animations
        // give the resolved "turn" animation, and anything else gives null.
        val tip = arenaActor.currentTransition;
        val turnAnimation = tip?.animationName;
        if (turnAnimation != null) {
            return arrayOf(turnAnimation)
        }
        if (arenaActor.rotationAnimations.contains(cur) && arenaActor.rotationAnimations.contains(next)) {
            return arrayOf(arenaActor.resolveAnimationName("turn"))
        }
        return null
    }

    /**
     * With speedName "walk", cur "walk/a_flip_b" gives 0, as do an empty cur and two "rotation/"
     * names; cur "idle" with next "walk/x" gives 0.25.
     */
    open fun getTransitionDelay(cur: String, next: String): Float {
        return if (transitioning) {
            0f
        } else if (cur == "") {
            0f
        } else if (cur.startsWith(arenaActor.speedName + "/") && cur.contains("_flip_")) {
            0f
        } else if (cur.startsWith("rotation/") && next.startsWith("rotation/")) {
            0f
        } else 0.25f

    }

    protected fun isTransitioning(): Boolean {
        return transitioning
    }

    /**
     * Plays the transition animations between two given animation names, or [next] directly.
     *
     * @param cur the animation name to be replaced.
     * @param next the animation name to be played after the transition.
     * @param loop whether the next animation should be looped.
     * @return the track entry of the last animation played.
     */
    open fun runTransitionAnimations(cur: String, next: String, loop: Boolean, delay: Float = Float.NaN, onFinish: (Boolean) -> Unit = {}): SpineTrackEntry? {
        // Always passes check = true, so the transition path runs whenever the actor has
        // transition animations and the first one exists.
        return playTransitionAnimations(cur, next, loop, true, delay, onFinish)
    }

    protected fun playTransitionAnimations(
        cur: String,
        next: String,
        loop: Boolean,
        check: Boolean,
        delay: Float,
        onFinish: (Boolean) -> Unit
    ): SpineTrackEntry? {
        // The listener on the current track 0 entry is removed first, so it no longer reports
        // while new entries replace it.
        val transitionAnimations = arenaActor.getTransitionAnimations(cur, next)
        val currentEntry = arenaActor.trackEntries[0]
        currentEntry?.removeListener()
        // Only the first transition animation is checked for existence before the whole list is
        // played.
        if (check && transitionAnimations != null && getSpineObject().state.hasAnimation(transitionAnimations[0])) {
            var trackEntry: SpineTrackEntry? = null
            var timeScale = delay
            var loopHolder = false
            var i = 0
            // The first animation gets delay in the last option and each later one gets 0.04; the
            // later ones also get true where the first gets false. Loop and next are not used on
            // this path.
            val mixScale = 0.04f
            val n = transitionAnimations.size
            while (i < n) {
                trackEntry = getScriptHelper().playAnimation(0, AnimationOptions(transitionAnimations[i], false, loopHolder, false, 0f, timeScale))
                timeScale = mixScale
                i++
                loopHolder = true
            }
            if (trackEntry == null) throw IllegalStateException("Required value was null.")
            // onFinish(true) is called only when the listener's second argument equals 3.
            trackEntry.setListener { _, trackIndex, _, _ ->
                if (trackIndex == 3) {
                    onFinish(true)
                }
            }
            return trackEntry
        } else {
            // play direct animation
            if (transitionAnimations != null) {
                // With a transition list, onFinish gets true when check is false and false when
                // the first animation is missing.
                onFinish(!check)
            }
            // While this playAnimation call runs, isTransitioning and getTransitionDelay see true
            // only when check is false.
            transitioning = !check
            val trackEntry = getScriptHelper().playAnimation(0, AnimationOptions(next, loop, false, false, 0f, delay))
            transitioning = false
            return trackEntry
        }
    }

    /**
     * (-1000, 650) gives t = 1 and the full 25; (-735, 650) gives x = 0.5 and t = 0.75, so 0.5625
     * × 1.5 × 25 ≈ 21.1; from (-470, 650) outward the result is 0.
     */
    fun getProximityWeight(pos: Vector2): Float {
        // Smoothstep falloff inside an ellipse centred at (-1000, 650), scaled to 25.
        val x = (pos.data[0] + 1000f) / 530f
        val y = (pos.data[1] - 650f) / 125f
        val t = max(1f - x * x - y * y, 0f)
        return t * t * (3f - t * 2f) * 25f
    }

    /** A queue emptied from outside (a two-actor scene taking the script over) or run dry thinks again. */
    protected fun thinkAgainIfEmptied() {
        // All four conditions must hold, so a sub-script or any queued command stops the re-think.
        if (isRunning && isPlay && subScript == null && commandQueue.isEmpty) beginScript()
    }

    protected open fun onScriptFinish() {
        // to be overrided
    }

    fun getExitAnimation(): String? {
        return exitAnimation
    }

    fun setExitAnimation(value: String?) {
        exitAnimation = value
    }

    /**
     * Sets the enter animation for the arena actor.
     *
     * @param value the animation to be set
     */
    fun setEnterAnimation(value: String?) {
        enterAnimation = value
    }

    protected open fun onBeforeBegin() {
        // called before the script begins processing commands
    }

    /**
     * Defaults to 100 until setSpeed, startWalking or startRunning changes it.
     */
    open fun getSpeed(): Float {
        return speed
    }

    open fun setSpeed(value: Float) {
        speed = value
    }

    /**
     * Returns the arena actor
     */
    val arenaActor: ArenaActor
        get() = actor as ArenaActor

    /**
     * Sets whether the script finishes when the actor exits.
     */
    fun setFinishOnComplete(value: Boolean) {
        finishOnComplete = value
    }

    fun setSkipUpdate(value: Boolean) {
        // Setting the value it already has does nothing.
        if (skipUpdate == value) {
            return
        }
        skipUpdate = value
    }

    fun getLandscapeView(): LandscapeView {
        return arenaActor.landscapeView
    }

    fun getLandscape(): Landscape {
        // checkNotNull throws IllegalStateException when the view has no landscape.
        return checkNotNull(getLandscapeView().landscape)
    }

    fun getEventBus(): EventBus {
        return arenaActor.eventBus
    }

    protected open fun onScriptRestart() {

    }

    fun getPartners(): MutableSet<Any> {
        return partners
    }

    protected fun getAudio(): AudioSystem {
        return audio
    }

    protected fun getMusicPath(): String {
        return getLandscape().context.music.path
    }

    protected fun getLandscapeSettings(): LandscapeSettings {
        return landscapeSettings
    }

    @JvmName("scriptRandom")
    protected fun getRandom(): Random {
        return rng
    }

    /**
     * Returns the arena actor's arenaComponent, whose container getTraceParent falls back on.
     */
    fun getSpineSkeleton(): ArenaBaseComponent {
        return arenaActor.arenaComponent
    }

    fun getSpeedFactor(): Float {
        return speedFactor
    }

    fun getElapsedTime(): Long {
        return elapsedTime
    }

    fun getElapsedSeconds(): Float {
        return elapsedTime / 1000f
    }

    /** The container the actor stands in beside the other actors (its traces and the actors it looks up by name). */
    fun getTraceParent(): DisplayObjectContainer {
        // The actor's own parent wins; the component's container is used only when there is no
        // parent.
        return arenaActor.parent ?: getSpineSkeleton().container
    }

    open fun getScriptHelper(): AnimationTrackController {
        return scriptHelper
    }

    fun setSuspended(suspended: Boolean) {
        this.suspended = suspended
    }

    fun resetActor() {
        arenaActor.reset()
    }

    /**
     * Resets the actor before placing it, so the reset cannot move it back afterwards.
     */
    protected fun spawnAt(x: Float, z: Float) {
        resetActor()
        actor.worldX = x
        actor.worldZ = z
    }

    /**
     * The node position plus the offsets: node at (200, 400) with dx 10 puts the actor at (210,
     * 400).
     */
    protected fun spawn(node: Int, dx: Float = 0f, dz: Float = 0f) {
        resetActor()
        val pos = nav.getNode(node).position
        actor.worldX = pos.data[0] + dx
        actor.worldZ = pos.data[1] + dz
    }

    protected fun spawnWithOffset(node: Int, offset: Vector2) {
        spawn(node, offset.data[0], offset.data[1])
    }

    protected fun spawnAtPosition(worldPos: Vector2) {
        spawnAt(worldPos.data[0], worldPos.data[1])
    }

    /**
     * Like spawn, but without the actor reset.
     */
    fun setPositionToNode(node: Int, dx: Float = 0f, dz: Float = 0f) {
        val pos = nav.getNode(node).position
        actor.worldX = pos.data[0] + dx
        actor.worldZ = pos.data[1] + dz
    }

    protected fun isActorIdle(): Boolean {
        return arenaActor.isIdle
    }

    protected fun isActorVisibleOnStage(): Boolean {
        return arenaActor.isVisibleOnStage
    }

    /**
     * dist is the radius used by updateApproaches; cachedActor is resolved from actorName on
     * demand, and isInside records whether the actor was in range at the last check.
     */
    data class ApproachData(
        val actorName: String,
        var cachedActor: SpineActor? = null,
        val dist: Float,
        var approachCount: Int = 0,
        var isInside: Boolean = false
    )

    /** Queues [cmd] after the queued commands: the scripts' name for [add]. */
    fun enqueue(cmd: Action, callback: ((Action) -> Unit)? = null) = add(cmd, callback)

    /**
     * Same as add(script, callback), deferral included.
     */
    fun enqueue(script: ActionEvent, callback: ((Action) -> Unit)? = null) = add(script, callback)

    /** Puts [cmd] at the head of the queue, ahead of the queued commands. */
    fun enqueueFirst(cmd: Action) {
        /**
         * Inserted at index 0 directly, with no deferral while the queue is processing and no
         * callback.
         */
        getCommandQueue().addAll(0, listOf(cmd))
    }

    fun enqueueFirst(script: ActionEvent) = enqueueFirst(ScriptCommand(script))

    fun enqueueCallback(callback: (Action) -> Unit) = addCallback(callback)

    /**
     * Carries this script as its source and is created as a bubbling event.
     */
    inner class ScriptEvent(type: String) : EventBus.Event(type, this@ArenaScript, bubbles = true)



    /** The landscape's season id now ("winter", "summer" ...). */
    @JvmName("landscapeSeason")
    fun getSeason(): String = getLandscape().context.model.seasonState.seasonId

    /** A script with no id of its own (a one-off step). */
    constructor() : this("script")

    /** The flags given as unsigned bits, as the village's special events give them. */
    fun setFlags(flags: UInt) {
        // The bits are kept as they are: 0x80000000u becomes Int.MIN_VALUE, and hasFlag still
        // tests that bit.
        setFlags(flags.toInt())
    }

    /** Runs [script] as this script's sub-script. */
    fun runScript(script: ActionEvent) = runSubScript(script)

    /**
     * Only stored and read back through setZ and getZ.
     */
    private var zOrder = 0

    /** The layer the scene plays in, as the tableaux give it (1 for their season scenes). */
    fun setZ(z: Int) {
        zOrder = z
    }

    fun getZ(): Int = zOrder
}
/**
 * Both names refer to this class; toString reports the alias name.
 */
typealias ScriptArenaActor = ArenaScript
