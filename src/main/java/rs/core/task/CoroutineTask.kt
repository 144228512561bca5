/*
 * Runs a TaskRunnable's suspending work on the Default dispatcher, then moves to the controller's
 * thread to run its synchronous part and completion callback. cancel() both stops the coroutine
 * and blocks that move.
 */
package rs.core.task

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.AppContext
import kotlinx.coroutines.Dispatchers
import rs.core.thread.ThreadController

class CoroutineTask(private val scope: CoroutineScope, val runnable: TaskRunnable) {
    /**
     * Volatile because cancel() writes it on the controller thread while schedule() reads it from
     * a background coroutine.
     */
    @Volatile
    private var cancelled = false
    lateinit var job: Job
    var threadController: ThreadController =
        AppContext.mainController()

    fun cancel() {
        cancelled = true
        threadController.assertThread()
        // Guards calls to cancel() made before launch(), when no job exists yet.
        if (::job.isInitialized) {
            job.cancel()
        }
    }

    fun schedule() {
        if (cancelled) return
        threadController.runOnThread { runRunnable(this) }
    }

    private fun runRunnable(task: CoroutineTask) {
        // cancel() may come after schedule() posted this
        if (task.cancelled) return
        task.runnable.run()
        task.runnable.onCompleted()
    }

    fun launch() {
        job = scope.launch(Dispatchers.Default) {
            runnable.runSuspending()
            schedule()
        }
    }

}
