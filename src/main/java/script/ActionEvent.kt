package script

/**
 * Something an actor runs: a command of a script's queue or a whole script. It is started once,
 * ticked while it runs, and finished (or cancelled) once; onFinish listeners hear the end. A
 * running sub-script takes the ticks until it finishes.
 */
open class ActionEvent {
    var isRunning = false
        protected set
    var isFinished = false
        protected set
    var isCancelled = false
    var isInterrupted = false
        protected set
    private var isInitialized = false

    /** Stack of the code that built this one, for error reports. */
    val constructionStack: Throwable? = null

    val onFinish = ArrayList<(ActionEvent) -> Unit>()

    var subScript: ActionEvent? = null
        protected set
    private var subScriptCallback: ((ActionEvent) -> Unit)? = null

    fun onDone(callback: (ActionEvent) -> Unit) {
        onFinish.add(callback)
    }

    open fun start() {
        isRunning = true
        isFinished = false
        if (!isInitialized) {
            isInitialized = true
            doInit()
        }
        doStart()
    }

    fun tick(dt: Long) {
        if (!isRunning) return
        doTick(dt)
    }

    open fun finish() {
        if (isFinished) return
        val wasRunning = isRunning
        isRunning = false
        isFinished = true
        subScript?.let {
            subScript = null
            it.cancel()
        }
        if (wasRunning) {
            doFinish()
        }
        for (listener in onFinish.toList()) {
            listener(this)
        }
    }

    fun cancel() {
        if (isFinished) return
        isCancelled = true
        finish()
    }

    /** Stops this one as cancelled by an outside cause, e.g. the user. */
    fun interrupt() {
        isInterrupted = true
        cancel()
    }

    /** Makes a finished or cancelled one ready to start again. */
    open fun reset() {
        isCancelled = false
        isInterrupted = false
        isFinished = false
    }

    /**
     * Runs [child] in place of this one's own work until it finishes; [callback] then hears it.
     */
    fun runSubScript(child: ActionEvent, callback: ((ActionEvent) -> Unit)? = null) {
        check(subScript == null) { "sub-script already running" }
        subScript = child
        subScriptCallback = callback
        child.onFinish.add { onSubScriptEnd(it) }
        if (child.isFinished) child.reset()
        child.start()
    }

    private fun onSubScriptEnd(child: ActionEvent) {
        if (subScript !== child) return
        subScript = null
        val callback = subScriptCallback
        subScriptCallback = null
        doSubScriptFinish(child)
        callback?.invoke(child)
    }

    protected open fun doInit() {}

    protected open fun doStart() {}

    protected open fun doTick(dt: Long) {
        subScript?.tick(dt)
    }

    protected open fun doFinish() {}

    protected open fun doSubScriptFinish(subScript: ActionEvent) {}
}
