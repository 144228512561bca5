/*
 * Groups child tasks under one parent task. Parallel children go straight into the pool and are
 * started while the parent runs. Successive children wait in the queue until the pool is empty.
 * The parent calls done() once the pool is empty and no runnable queued task is left. Each pooled
 * child's finish, error, label, progress and start signals are handled on this task's thread
 * controller, which updates pool, queue, taskDataMap and the summed progress. A child error or
 * cancellation fails the whole composite unless that child was added with skipError or the parent
 * is a watcher.
 */
package rs.core.task

import app.Action
import app.AppContext
import app.BuildConfig
import app.locale.LocalizedStrings
import text.Formatter
import kotlinx.coroutines.CoroutineScope
import rs.core.RsError
import logging.ErrorLogger
import rs.core.event.Event
import rs.core.event.EventLoop
import rs.core.log
import rs.core.severe

/**
 * Subclasses add children in doInit() and can react to each successful child in doChildFinish().
 */
open class CompositeTask : Task() {


    /**
     * When true, addToPool and processStartQueue never start children, finished children are
     * removed from the children list, child errors and cancellations never fail the composite, and
     * adding a task to a stopped watcher restarts it.
     */
    var isWatcher = false

    // tasks added to the pool, removed once they finish
    private var pool = mutableListOf<Task>()

    // started children, used to accumulate progress
    private var trackedTasks = mutableListOf<Task>()

    // successive tasks waiting until the pool is empty
    private var queue = mutableListOf<Task>()


    // notified about every child started by this task
    private val onNewTaskSignal = EventLoop<Event>()

    /**
     * Reset on each doStart and incremented once per child taken out of the pool by
     * onChildFinishEvent.
     */
    private var finishedTaskCount = 0

    /**
     * Per-child options keyed by task uin: KEY_MODE and, if present, KEY_SKIP_ERROR. addInternal
     * writes an entry; it is dropped when the child finishes or is removed. A finishing pooled
     * child without an entry makes onChildFinishEvent throw.
     */
    private var taskDataMap = HashMap<Int, HashMap<String, String>>()

    /**
     * True only while doInit() runs, so addToPool does not start children added then; doStart
     * starts every pooled child afterwards through processStartQueue.
     */
    private var isInitializing = false;

    private var isDebugChildTracking = false
    
    /**
     * Composite progress comes from updateProgress, which calls super.progress directly; an
     * outside call is still applied but reported as severe.
     */
    override fun progress(current: Int, total: Int) {
        super.progress(current, total)
        severe("CompositeTask.progress() is not expected to be called")
    }

    override fun doAfterFinish() {
        for (child in children) {
            child.parent = null
        }
        children.clear()
        trackedTasks.clear()
    }

    /**
     * Children are unsubscribed before cancel(), so their finish events do not reach
     * onChildFinishEvent. The loop runs over the detached old list while pool already holds a new
     * empty one. Queued tasks are dropped without being cancelled.
     */
    override fun doCancel() {
        if (this.pool.size != 0) {
            val toCancel = this.pool
            this.pool = mutableListOf()
            for (task in toCancel) {
                unsubscribeChild(task)
                if (task.isCancellable) {
                    task.cancel()
                }
            }
        }

        queue = mutableListOf()
    }

    /**
     * Needed while the own flag is set or any child is pooled or queued.
     */
    override fun doNeed(): Boolean {
        return isNeed || pool.size != 0 || queue.size != 0
    }

    override fun doDispose() {
        pool.clear()
        queue.clear()
        taskDataMap.clear()

        super.doDispose()
    }

    /**
     * If children are still pooled, a failed or cancelled finish unsubscribes and cancels them; a
     * successful finish leaves them and logs it. In both cases the queue is dropped. The final
     * updateProgress publishes the last totals.
     */
    override fun doFinish(e: TaskEvent) {
        threadController.assertThread()
        val successFinish = error == null && !isCancelled
        val isWrong = pool.size != 0
        if (isWrong && !successFinish) {
            val toCancel = pool
            pool = mutableListOf()
            for (task in toCancel) {
                unsubscribeChild(task)
                if (task.isCancellable) {
                    task.cancel()
                }
            }
        } else if (isWrong) {
            ErrorLogger.logException(IllegalStateException("CompositeTask.doFinish(), successful finishing with running tasks"))
        }

        // In the success branch the pool is untouched, so this logs too; after the cancel branch
        // it only logs if something was pooled meanwhile.
        if (isWrong && pool.size != 0) {
            ErrorLogger.logException(IllegalStateException("CompositeTask.myPool.size() is not empty"))
        }

        if (isWrong) {
            queue = mutableListOf()
        }
        updateProgress()
    }





    /**
     * Runs on this task's thread. In order it removes the child from the pool, counts it, applies
     * the fail-fast rules, then calls doChildFinish and starts the next successive task.
     */
    private fun onChildFinishEvent(e: Event) {

        val task = (e as TaskEvent).task

        // The child may signal from another thread; all bookkeeping below runs on this task's
        // thread.
        threadController.runOnThread {
            unsubscribeChild(task) // we just finished, unsubscribe
            if (isWatcher) {
                removeChild(task)
            }

            if (isDisposed) {
                ErrorLogger.logException(IllegalStateException("CompositeTask.onChildFinish(), task has been disposed already"))
                return@runOnThread
            }

            // The data entry is taken out before the pool check, so even a late or stray finish
            // leaves no entry behind.
            val uin = task.uin
            val data = taskDataMap[uin]
            taskDataMap.remove(uin)

            val index = pool.indexOf(task)
            // After this task finished, doCancel or doFinish has already emptied the pool, so a
            // missing child is expected then; otherwise context is logged and the event dropped.
            if (index == -1) {
                if (isFinished) {
                    return@runOnThread
                }

                ErrorLogger.setString("task.name", task.name)
                ErrorLogger.setString("name", name)
                ErrorLogger.setBoolean("cancelled", isCancelled)
                ErrorLogger.setBoolean("this.disposed", isDisposed)
                ErrorLogger.logException(IllegalStateException("CompositeTask.onChildFinish(), task not found in pool"))
                return@runOnThread
            }

            pool.removeAt(index)
            finishedTaskCount++

            if (isCancelled) {
                // children are always cancelled via doCancel method
                return@runOnThread
            }

            val error = task.error

            if (data != null) {
                // errors of children registered with skipError, and all errors of a watcher, are ignored
                if (!data.containsKey(KEY_SKIP_ERROR) && !isWatcher) {
                    if (error != null) {
                        // fail fast behavior
                        errorFinish(error)
                        return@runOnThread
                    }

                    // A cancelled child fails the composite under the same conditions as an error,
                    // reported as an RsError that names the child.
                    if (task.isCancelled) {
                        if (!data.containsKey(KEY_SKIP_ERROR)) {
                            errorFinish(RsError("cancelled", LocalizedStrings.getString("Error"), "Child cancelled, child.name=" + task.name))
                        }
                        return@runOnThread
                    }
                }
                // the child has already been removed from the pool here
                doChildFinish(task)
                // This pulls the next successive task only once the pool has drained, or calls
                // done() if nothing is queued. For example, with parallel A pooled and successive
                // B queued, A's finish moves B into the pool.
                startNextQueued()

            } else {
                // A pooled child always has an entry written by addInternal, so a missing one is
                // treated as broken state and thrown after the context is recorded.
                ErrorLogger.setString("task.name", name)
                ErrorLogger.setString("childTask.name", task.name)
                ErrorLogger.setInt("childTask.hashCode", task.hashCode())
                ErrorLogger.setInt("childTask.uin", task.uin)
                throw IllegalStateException ("data is null")
            }
        }
    }

    /**
     * Sums units over all started children, skipping any child with zero totalUnits.
     * For example, children at 3/10 and 5/5, plus one at 0/0, report 8/15.
     */
    private fun updateProgress() {
        var unitsAccum = 0
        var totalUnitsAccum = 0

        for (t in trackedTasks) {
            if (t.totalUnits != 0) {
                unitsAccum += t.units
                totalUnitsAccum += t.totalUnits
            }
        }
        // super.progress is called because this class's own override reports direct calls.
        super.progress(unitsAccum, totalUnitsAccum)
    }

    /**
    Must be invoked on threadController thread
     */
    private fun startNextQueued() {
        threadController.assertThread()
        
        // Does nothing while any pooled child remains; successive tasks only start after the whole
        // pool drains.
        if (pool.size == 0) {
            var t: Task? = null
            while (queue.size != 0) {
                t = queue.removeAt(0)
                // Queued tasks that already finished or were cancelled are removed from this
                // composite entirely and skipped.
                if (t.isFinished || t.isCancelled) {
                    remove(t)
                    t = null
                    continue
                }
                break;
            }

            // An empty pool and no runnable queued task means all work is done. The isFinished
            // check keeps done() from running twice.
            if (t == null)  {
                if (isFinished) {
                    return
                }

                done()
                return
            }

            if (pool.contains(t)) {
                ErrorLogger.logException(IllegalStateException("CompositeTask, task is added to the pool for the second time"))
            }

            if (isCancelled) {
                ErrorLogger.logException(IllegalStateException("TEMPORARY. CompositeTask cancelled. Do not start next task."))
                return
            }

            // addToPool subscribes the task and starts it if this composite is running.
            addToPool(t)
        }
    }

    /**
     * Takes the first non-null label in pool order, and clears the label when the pool is empty.
     * If every pooled child has a null label, the previous label stays.
     */
    private fun updateLabel() {
        if (pool.size == 0) {
            label = null
            return
        }

        for (child in pool) {
            val childLabel = child.label
            if (childLabel == null) {
                // may be null that is allowed
                continue
            }

            label = childLabel
            break

        }
    }

    private fun onChildLabelChangeEvent(e: Event) {
        threadController.runOnThread {
            updateLabel()
        }
    }


    /**
     * In release builds, progress events on the main controller's thread are ignored. Others
     * recompute the sums on this task's thread.
     */
    private fun onChildProgressEvent(e: Event) {
        if (!BuildConfig.isDebug && AppContext.mainController().isCurrentThread()) {
            return // no need to update on UI
        }

        threadController.runOnThread {
            if (isDisposed) {
                ErrorLogger.logException(IllegalStateException("CompositeTask.onChildProgress(), task has been disposed already"))
                return@runOnThread
            }

            updateProgress()
        }
    }

    /**
     * Runs on the child's signalling thread up to runOnThread. Errors of skipError children are
     * swallowed here. A missing data entry is only logged, and the error still propagates.
     */
    private fun onChildErrorEvent(e: Event) {
        val te = e as TaskEvent
        val task = te.task

        val uin = task.uin

        val data = taskDataMap[uin]

        if (data == null) {
            ErrorLogger.logException(IllegalStateException("CompositeTask.onChildError(), data is null, task=$task"))
        } else {
            // skip error
            if (task.error != null && data.containsKey(KEY_SKIP_ERROR)) {
                return
            }
        }

        // Keep the child event pending until this composite resolves the error on its own thread.
        te.pendingAsyncResponseCount++
        threadController.runOnThread {
            // A new event targeted at this composite carries the child's error. This task's error
            // is set to it, so onErrorSignal listeners see the child failure as this task's.
            val errorEvent = TaskEvent(TaskEvent.idFactory.next())
            errorEvent.setTarget(this)
            error = task.error
            this.errorEvent = errorEvent
            // When the parent event completes, its consumed state is copied onto the child event
            // on the child's thread. The pending count taken above is then released, letting the
            // child event complete.
            errorEvent.completionAction = object : Action {
                override fun run() {
                    val consumed = errorEvent.isConsumed
                    task.threadController.runOnThread {
                        if (consumed) {
                            te.markConsumed()
                        }
                        te.releasePendingAsyncResponse()
                    }
                }
            }

            // If a handler consumed the parent event, the parent's error is cleared. The outcome
            // is then forwarded on the child's thread to the child event's own listener, which
            // checkNotNull requires to be set.
            errorEvent.listener = object : TaskEvent.CompletionListener {
                override fun onComplete(_consumed: Boolean, cancelled: Boolean) {
                    if (_consumed) {
                        // clean the error
                        error = null
                    }
                    task.threadController.runOnThread {
                        checkNotNull(te.listener).onComplete(_consumed, cancelled)
                    }
                }
            }
            onErrorSignal.post(errorEvent)

        }
    }


    /**
     * Only pooled tasks are subscribed; queued tasks get their subscription when addToPool moves
     * them into the pool.
     */
    private fun subscribeChild(task: Task) {
        task.onFinishSignal.subscribe(onChildFinish)
        task.onErrorSignal.subscribe(onChildError)
        task.onLabelChangeSignal.subscribe(onChildLabelChange)
        task.onProgressSignal.subscribe(onChildProgress)
        task.onStartSignal.subscribe(onChildStart)
    }

    private fun unsubscribeChild(task: Task) {
        task.onFinishSignal.unsubscribe(onChildFinish)
        task.onErrorSignal.unsubscribe(onChildError)
        task.onLabelChangeSignal.unsubscribe(onChildLabelChange)
        task.onProgressSignal.unsubscribe(onChildProgress)
        task.onStartSignal.unsubscribe(onChildStart)
    }

    /**
     * Stored once per instance, so subscribeChild and unsubscribeChild pass the identical function
     * objects.
     */
    private val onChildFinish = { e: Event -> onChildFinishEvent(e) }
    private val onChildProgress = { e: Event -> onChildProgressEvent(e) }
    private val onChildLabelChange = { e: Event -> onChildLabelChangeEvent(e) }
    private val onChildError = { e: Event -> onChildErrorEvent(e) }

    private val onChildStart = { e: Event -> onChildStartEvent(e) }

    /**
     * Any child that reports a start counts toward progress from then on. A child outside the pool
     * is counted as well, and is also logged.
     */
    private fun onChildStartEvent(e: Event) {
        val task = (e as TaskEvent).task
        trackedTasks.add(task)

        if (pool.indexOf(task) == -1) {
            ErrorLogger.logException(IllegalStateException("Task started, but it does not belong to myPool"))
        }
    }

    // tasks of the pool waiting to be started by doStart()
    private var startQueue: MutableList<Task>? = null

    /**
     * Assigned in init because the lambda calls itself and hands itself to the deferrer.
     */
    private lateinit var processStartQueue: () -> Unit

    init {
        // Starts one pooled task per call. The next call runs inline when the first pooled task is
        // a SyncTask; otherwise it is posted to the current thread controller's deferrer. Once the
        // start queue drains, startNextQueued either waits for the pool or calls done().
        processStartQueue = processStartQueue@{
            val startQueue = startQueue
            if (startQueue == null) {
                return@processStartQueue
            }
            if (startQueue.size == 0) {
                return@processStartQueue
            }
            val task = startQueue.removeAt(0)

            if (!isWatcher) {
                // Tasks already running or finished are skipped rather than started twice.
                if (!task.isRunning && !task.isFinished) {
                    startChild(task)
                }
            }
            // Starting a child may finish this task, for example through a failing child, so the
            // loop stops here.
            if (isFinished) {
                // task finished for some reason and all cancelled
                return@processStartQueue
            }
            if (startQueue.size == 0) {
                startNextQueued()
                return@processStartQueue
            }

            if (isFinished) {
                // task finished for some reason and all cancelled
                return@processStartQueue
            }

            // continue with the next task, directly or through the deferrer
            val deferrer = checkNotNull(AppContext.currentThreadController()).deferrer
            // Only the first pool element is checked, not the task just started.
            if (pool.size != 0 && pool[0] is SyncTask) {
                processStartQueue()
            } else {
                deferrer.postDirect(processStartQueue)
            }
        }
    }

    /**
     * onNewTaskSignal only announces children still running after start(); a child that completed
     * synchronously is not posted.
     */
    private fun startChild(child: Task) {
        child.start()

        // the task may have finished synchronously
        if (!child.isRunning) {
            return
        }

        val namedTask = NamedTask(child)

        onNewTaskSignal.post(namedTask)
    }

    /**
     * Finished tasks are ignored. A mode other than "successive" or "parallel" throws after being
     * recorded. A running task is always pooled whatever its mode. A successive task enters an
     * empty pool, otherwise it waits in the queue. Example: adding successive A then successive B
     * to an idle composite pools A and queues B.
     */
    private fun addInternal(task: Task, data: HashMap<String, String>) {
        if (task == null) {
            ErrorLogger.logException(IllegalStateException("CompositeTask.add(), task missing, task"))
            return
        }

        if (task.isFinished) {
            return
        }

        val mode = data[KEY_MODE]
        if (mode != "successive" && mode != "parallel") {
            ErrorLogger.setString(KEY_MODE, mode)
            throw IllegalArgumentException("CompositeTask.add(), unexpected mode")
        }

        taskDataMap[task.uin] = data

        addChild(task)

        val addToPool = task.isRunning || "parallel" == mode

        if (addToPool) {
            if (pool.contains(task)) {
                ErrorLogger.setString("", task.toString())
                ErrorLogger.setString("this", this.toString())
                ErrorLogger.logException(IllegalStateException("CompositeTask.add(), task is added to the pool for the second time"))
            }

            addToPool(task)

        } else if (mode == "successive") {
            if (pool.size == 0) {
                addToPool(task)
            } else {
                queue.add(task)
            }
        }

        updateProgress()
        updateLabel()

        // A watcher restarts itself when new work arrives, clearing isFinished so start() can run
        // again.
        if (isWatcher && !isRunning) {
            if (isFinished) {
                isFinished = false
            }
            start()
        }

        startNextQueued()
    }

    /**
     * Children are only started here when this task is running, is not a watcher and is not inside
     * doInit. Otherwise doStart's processStartQueue starts them.
     */
    private fun addToPool(task: Task) {
        threadController.assertThread()

        if (isDebugChildTracking) {
            log("addToPool(), task=$task, this=$this")
        }

        if (task.isFinished) {
            ErrorLogger.logException(IllegalStateException("task is finished: $task, skipped"))
            return
        }

        pool.add(task)
        subscribeChild(task)

        if (isRunning && !isWatcher && !task.isRunning && !isInitializing) {
            startChild(task)
        }

        updateProgress()
    }

    /**
     * A child owned by another thread controller is wrapped in a ThreadSwitchTask. The wrapper is
     * what gets pooled, tracked and keyed in taskDataMap.
     */
    private fun addOnThread(task: Task, data: HashMap<String, String>) {

        if (isDisposed) {
            return
        }

        val checkThread = task.threadController.isCurrentThread()
        if (checkThread) {
            addInternal(task, data)
            return
        }

        // the task lives on another thread, wrap it into a thread switching task
        val watcher = ThreadSwitchTask(task, "CompositeTask.threadSwitch for " + task.name)
        // A watcher never starts its children itself, so the wrapper is marked non-progressable
        // and started here.
        if (isWatcher) {
            watcher.setProgressable(false)
            watcher.start()
        }
        addInternal(watcher, data)
    }

    fun add(task: Task) {
        add(task, false)
    }

    /**
     * Defaults to parallel mode.
     */
    fun add(task: Task, skipError: Boolean = false) {
        add(task, skipError, "parallel")
    }

    /**
     * A null mode means successive, and DEBUG_ALL_SUCCESSIVE overrides any mode. skipError is
     * recorded as a key whose presence alone matters.
     */
    fun add(task: Task, skipError: Boolean, mode: String?) {
        val data = HashMap<String, String>()
        if (skipError) {
            data[KEY_SKIP_ERROR] = KEY_SKIP_ERROR
        }
        var fmode = mode

        if (DEBUG_ALL_SUCCESSIVE) {
            fmode = "successive"
        }

        data[KEY_MODE] = fmode ?: "successive"

        add(task, data)
    }

    /**
     * The map is kept as the child's data entry, so it must contain KEY_MODE or addInternal
     * throws. The work runs on this task's thread.
     */
    fun add(task: Task, params: HashMap<String, String>) {
        threadController.runOnThread { addOnThread(task, params) }
    }


    /**
     * Wraps the block in a BlockTask on the app scope and adds it in parallel mode. It is started
     * here if it is not yet running right after add.
     */
    protected fun startNewCoroutineTask(block: () -> Unit) {
        val scope = AppContext.scope()
        val task = BlockTask(block, scope)
        add(task)

        if (!task.isRunning) {
            task.start()
        }
    }

    private class BlockTask(val block: () -> Unit, scope: CoroutineScope) : ScopedTask(scope) {
        override fun doRun() {
            block()
        }
    }


    /**
     * Order: run doInit with isInitializing set, then stop if that finished the task. Next, track
     * the children already running and publish progress and label. The task finishes at once when
     * nothing is pooled or queued. Otherwise pooled children start one by one from a copy of the
     * pool, so later pool changes do not alter that order. A disposed task is only logged and
     * still continues.
     */
    override fun doStart() {
        if (isDisposed) {
            ErrorLogger.setString("this", toString())
            ErrorLogger.setString("name", name)
            ErrorLogger.logException(IllegalStateException("CompositeTask.doStart(), Task is already disposed"))
        }
        isInitializing = true
        doInit()
        isInitializing = false
        if (isFinished) {
            return
        }

        finishedTaskCount = 0
        for (t in children) {
            if (t.isRunning) {
                trackedTasks.add(t)
            }
        }

        updateProgress()
        updateLabel()

        if (isFinished) {
            // updates caused task finish
            return
        }

        if (pool.size == 0 && queue.size == 0) {
            done()
            return
        }

        // copy the pool
        val srcPool = pool
        val clone = mutableListOf<Task>()
        for (t in srcPool) {
            clone.add(clone.size, t)
        }
        startQueue = clone
        processStartQueue()
    }

    /**
     * Hook for subclasses to add children; runs before any child is started.
     */
    protected open fun doInit() {
    }

    /**
     * Called on this task's thread after a child left the pool without failing the composite, and
     * before the next successive task is pulled.
     */
    open fun doChildFinish(childTask: Task) {
    }

    /**
     * Throws once disposed. Detaches the task from children, data, queue and pool; only a task
     * taken out of the pool is unsubscribed.
     */
    fun remove(task: Task) {
        if (isDisposed) {
            throw IllegalStateException("the task is disposed, task=$this")
        }
        removeChild(task)

        taskDataMap.remove(task.uin)
        queue.remove(task)

        if (pool.remove(task)) {
            unsubscribeChild(task)
        }
        if (pool.contains(task)) {
            ErrorLogger.logException(IllegalStateException("Pool contains task, this=$this, task=$task"))
        }
        if (queue.contains(task)) {
            ErrorLogger.logException(IllegalStateException("Queue contains task, this=$this, task=$task"))
        }
    }

    /**
     * Null tasks are ignored; otherwise this behaves like add.
     */
    fun addOrNot(task: Task?, skipError: Boolean = false) {
        addOrNot(task, skipError, "parallel")
    }

    fun addOrNot(task: Task?, skipError: Boolean, mode: String?) {
        if (task == null) {
            return
        }
        add(task, skipError, mode)
    }


    fun addOrNot(task: Task?) {
        if (task == null) {
            return
        }
        add(task)
    }

    /**
     * Lists only pooled children, each indented on its own line.
     */
    override fun toString(): String {
        var res = "CompositeTask, name=$name"
        if (pool.size == 0) {
            res += ", no children"

        } else {
            for (task in pool) {
                res += Formatter.indent("\nchild=$task")
            }
        }

        return res
    }

    companion object {

        // forces successive mode for every added task, use with care
        @JvmField
        var DEBUG_ALL_SUCCESSIVE = false

        /**
         * Keys of the per-child data map; KEY_SKIP_ERROR is checked by presence, not by value.
         */
        const val KEY_MODE = "mode"
        const val KEY_SKIP_ERROR = "skipError"

    }


}
