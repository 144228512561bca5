package rs.core.task

import rs.core.RsError

/** Waits for the landscape context's load: finishes when that task does, with its error if it fails. */
class ContextLoadTask(private val load: Task) : Task() {
    override fun doStart() {
        if (load.isFinished) {
            finishWithLoad()
            return
        }
        // The listener is added before start, so a load that finishes within start() is still
        // seen.
        load.onFinishSignal.once { _ -> finishWithLoad() }
        if (!load.isRunning) load.start()
    }

    private fun finishWithLoad() {
        // A cancelled load counts as done, not as a failure.
        if (load.isSuccess || load.isCancelled) done() else errorFinish(load.error ?: RsError("context load failed"))
    }
}
