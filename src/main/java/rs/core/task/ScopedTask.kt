/*
 * Runs a task's doRun inside a CoroutineTask launched on the given scope and bound to this task's
 * thread controller. When the coroutine completes, an error stored during the run finishes the
 * task with that error. Otherwise, with isAutoFinish, done() is called once unless doRun already
 * called it. Retry clears that state and launches a new execution.
 */
package rs.core.task

import kotlinx.coroutines.CoroutineScope
import rs.core.RsError

abstract class ScopedTask(val scope: CoroutineScope) : Task() {
    /**
     * Replaced on every start or retry; doCancel cancels the current one and needs it to exist.
     */
    lateinit var execution: CoroutineTask
    private var wasDoneCalled = false
    private var pendingError: RsError? = null
    var isAutoFinish = true

    private fun runTask() {
        doRun()
    }

    override fun doStart() {
        startExecution()
    }
    override fun doRetry(isSilent: Boolean) {
        pendingError = null
        wasDoneCalled = false
        startExecution()
    }

    override fun doCancel() {
        threadController.assertThread()
        this.execution.cancel()
    }

    open fun doRun() {
        // nothing
    }

    /**
     * Runs on the thread and sets wasDoneCalled, so onCompleted does not call done() again.
     */
    override fun done() {
        threadController.runOnThread {
            wasDoneCalled = true
            superDone()
        }
    }

    /**
     * While the task runs, errors are only stored; onCompleted applies the last stored one after
     * doRun returns.
     */
    override fun errorFinish(error: RsError) {
        if (isFinished) {
            super.errorFinish(error)
            return
        }
        pendingError = error
    }

    private fun superDone() {
        super.done()
    }

    private fun startExecution() {
        threadController.assertThread()
        execution = CoroutineTask(scope, object : TaskRunnable() {
            override fun onCompleted() {
                if (isCancelled) {
                    return
                }

                pendingError?.let {
                    super@ScopedTask.errorFinish(it)
                    return
                }

                if (isAutoFinish) {
                    threadController.runOnThread {
                        if (!wasDoneCalled) {
                            wasDoneCalled = true
                            done()
                        }
                    }
                }
            }

            override suspend fun runSuspending() {
                runTask()
            }
        })
        execution.threadController = threadController
        execution.launch()
    }
}
