package rs.lib.mp.gl.actor

import rs.core.event.EventLoop

/**
 * What an actor does over time: started once, ticked every frame while it runs, then finished
 * or cancelled. A sub-script can run in its place until it finishes.
 */
open class ActorScript(actor: Actor2d? = null) {
    private var actorField: Actor2d? = actor

    open var actor: Actor2d
        get() = checkNotNull(actorField) { "actor not set, $this" }
        set(value) {
            actorField = value
        }

    val isActorSet: Boolean get() = actorField != null

    var isRunning = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    var isInterrupted = false
        protected set
    var isPlay = true

    var subScript: ActorScript? = null
        private set

    val onFinish = EventLoop<ActorScript>()

    val constructionStack: Exception? = null

    fun setActor(actor: Actor) {
        // Throws ClassCastException unless the actor is an Actor2d.
        this.actor = actor as Actor2d
    }

    fun start() {
        // Starting again is allowed after finish() or cancel(). Starting a running script throws.
        check(!isRunning) { "script running already, $this" }
        isRunning = true
        isFinished = false
        isCancelled = false
        doInit()
        // doInit() may already finish or cancel the script; in that case doStart() is skipped.
        if (isRunning) doStart()
    }

    /** One frame of [deltaMs]: the sub-script's, if one runs, else this script's own. */
    fun tick(deltaMs: Long) {
        // A false isPlay pauses ticking without finishing the script; the sub-script is paused
        // with it.
        if (!isRunning || !isPlay) return
        val sub = subScript
        if (sub != null) {
            // While a sub-script runs, this script's own doTick is skipped.
            sub.tick(deltaMs)
            return
        }
        doTick(deltaMs)
    }

    /** Runs [script] on this script's actor until it finishes. */
    fun runSubScript(script: ActorScript) {
        subScript?.cancel()
        subScript = script
        script.onFinish.add { finished ->
            if (subScript === finished) {
                subScript = null
                doSubScriptFinish(finished)
            }
        }
        script.actor = actor
        script.start()
    }

    open fun finish() {
        if (!isRunning) return
        isRunning = false
        isFinished = true
        // The running sub-script is cancelled first, so doSubScriptFinish runs before this
        // script's doFinish.
        subScript?.cancel()
        subScript = null
        doFinish()
        onFinish.dispatch(this)
    }

    fun cancel() {
        if (!isRunning) return
        // cancel() is finish() with isCancelled and isInterrupted set. It does nothing when the
        // script is not running.
        isCancelled = true
        isInterrupted = true
        finish()
    }

    open fun reset() {
        isRunning = false
        isFinished = false
        isCancelled = false
        isInterrupted = false
        subScript = null
    }

    protected open fun doInit() {
    }

    protected open fun doStart() {
    }

    protected open fun doTick(deltaMs: Long) {
    }

    protected open fun doFinish() {
    }

    protected open fun doSubScriptFinish(script: ActorScript) {
    }
}
