/*
 * Reacts to a finished task by calling read on the LoadShowcaseTask it holds.
 */
package yo.lib.mp.model.landscape

import rs.core.task.Task
import rs.core.task.TaskEvent

private class DoInitFinishListener(private val task: LoadShowcaseTask) : Task.FinishCallback {
    override fun onFinish(event: TaskEvent) {
        task.read()
    }
}
