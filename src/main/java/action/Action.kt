package action

import arena.ArenaScript
import rs.core.event.EventLoop

/**
 * A command of a script's [CommandQueue]. The queue hands it the script, starts it, and updates it
 * each tick until it completes (or is cancelled); onFinish listeners then hear it.
 */
open class Action {
    /**
     * Set by launch before validate and start run. Reading it earlier, for example in a
     * constructor, throws.
     */
    lateinit var script: ArenaScript
    var isCancelled = false
    var isRunning = false
        private set
    var isFinished = false
        private set

    /** Stack of the code that built this command, for error reports. */
    val constructionStack: Exception? = null

    val onFinish = EventLoop<Action>()

    /** Called by the queue before start, to reject a command that cannot run. */
    open fun validate() {}

    /** Begins the command; a command that has nothing more to do calls [complete]. */
    open fun start() {
        // A subclass that overrides start without calling super skips all four of these hooks.
        onStart()
        onBegin()
        activate()
        applyAnimation()
    }

    /** Begins the command (under the other names scenes give the start). */
    open fun activate() {}

    open fun onBegin() {}

    fun done() {
        complete()
    }

    /** Starts the command's clip, right after [onStart]; none by default. */
    open fun applyAnimation() {}

    open fun onStart() {}

    open fun update(dt: Float) {
        onUpdate(dt)
        onTick(dt)
        // Frame callbacks run even when onUpdate or onTick has just completed the command.
        frameCallbacks.forEach { it() }
    }

    private val frameCallbacks = ArrayList<() -> Unit>()

    /** Calls [callback] on each tick while the command runs. */
    fun addFrameCallback(callback: () -> Unit) {
        frameCallbacks.add(callback)
    }

    /** Called each tick while the command runs (under the other name scenes give it). */
    open fun onTick(dt: Float) {}

    open fun onUpdate(dt: Float) {}

    fun complete() {
        // A second complete, or one after cancel, skips onComplete, and finish then returns at
        // once.
        if (!isFinished) onComplete()
        finish()
    }

    /** Called when the command completes (not when it is cancelled). */
    open fun onComplete() {}

    open fun finish() {
        if (isFinished) return
        val wasRunning = isRunning
        isRunning = false
        isFinished = true
        // Only a launched command gets doFinish, so one cancelled while still waiting runs no
        // cleanup.
        if (wasRunning) {
            doFinish()
        }
        // Heard on completion and on cancellation alike. Check isCancelled to tell them apart.
        onFinish.dispatch(this)
    }

    fun cancel() {
        if (isFinished) return
        isCancelled = true
        finish()
    }

    protected open fun doFinish() {}

    /**
     * The script is assigned first because validate and start may use it. isRunning is set before
     * start, so a command that completes inside start still gets doFinish.
     */
    internal fun launch(script: ArenaScript) {
        this.script = script
        isRunning = true
        validate()
        start()
    }

    open val name: String
        get() = this::class.simpleName ?: "action"

    /** The command's name as scripts label it (under each of their names for it). */
    open val animName: String
        get() = name

    open val actionName: String
        get() = name

    open val label: String
        get() = name

    /** The actor of the script running the command. */
    open fun getActor(): arena.ArenaActor = script.arenaActor

    open fun describe(): String {
        return name
    }

    override fun toString(): String = describe()

    /** Completes once the clip on [track] has played to its end (or none plays). */
    fun updateTrack(track: Int, dt: Float) {
        val entry = script.arenaActor.trackEntries[track]
        if (entry == null || entry.isComplete) complete()
    }

    fun finishWithTrack(track: Int, dt: Float) = updateTrack(track, dt)

    /** The clip runs on with the skeleton; nothing to advance here. */
    fun forwardTime(dt: Float) {}
}
