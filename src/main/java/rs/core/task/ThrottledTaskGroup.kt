package rs.core.task

/**
 * Groups many tasks, but limits the number of tasks that can be run in parallel.
 * Tasks submitted above the limit wait until a running child finishes.
 */
class ThrottledTaskGroup(private val maxConcurrent: Int) : CompositeTask() {
    private val pendingTasks = ArrayList<Task>()

    fun submit(task: Task) {
        getThreadController().assertThread()
        // Tasks added directly count toward the limit; with maxConcurrent of 0 or less every task
        // waits in pendingTasks.
        if (this.children.count { !it.isFinished } < maxConcurrent) {
            add(task, false)
            return
        }

        pendingTasks.add(task);
    }

    override fun doChildFinish(childTask: Task) {
        if (pendingTasks.size == 0) return
        // Pending tasks start in submission order, one per finished child.
        val task = pendingTasks.removeAt(0)
        add(task, false)
    }
}
