package yo.lib.mp.model

import rs.core.task.Task
import rs.core.task.TaskEvent

/**
 * A screen's access to the model: what needs the model runs once the model's load task has
 * finished with success. The load is started if nobody has started it yet.
 */
class AsyncAccess(private val loadTask: Task) {
    private var pending: ((TaskEvent) -> Unit)? = null

    fun isReady(): Boolean {
        return loadTask.isSuccess
    }

    fun run(block: () -> Unit) {
        // A load that finished without success runs nothing, now or later.
        if (loadTask.isFinished) {
            if (loadTask.isSuccess) block()
            return
        }
        // Removes itself before running, so the block runs once.
        val listener = { _: TaskEvent ->
            cancel()
            if (loadTask.isSuccess) block()
        }
        // Only the last waiting block can be dropped by cancel().
        pending = listener
        loadTask.onFinishSignal.add(listener)
        // Starts the load only if it is not running. A running load is joined.
        if (!loadTask.isRunning) loadTask.start()
    }

    /**
     * What waits for the model is dropped.
     */
    fun cancel() {
        val listener = pending ?: return
        pending = null
        loadTask.onFinishSignal.remove(listener)
    }
}
