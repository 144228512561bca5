/*
 * Runs at most one pending purge task at a time and holds it back while any watched task is
 * running. replacePurgeTask cancels the previous purge task. It then starts the new one at once if
 * the watcher is idle, or waits for the watcher's next finish. purge requires a task that has
 * neither started nor finished, and clears purgeTask once it finishes.
 */
package rs.core.file

import app.BuildConfig
import logging.ErrorLogger
import rs.core.debug
import rs.core.event.EventListener
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import rs.core.task.TimeoutTask

object FilePurgeManager {

    private var purgeTask: Task? = null
    /**
     * Composite of the running tasks passed to watchTask; a purge is deferred while it runs.
     */
    val watcher = CompositeTask()

    init {
        watcher.isWatcher = true
    }

    private fun purge() {
        debug("FilePurgeManager.purge()")

        val task = checkNotNull(purgeTask)

        if (task.isRunning) {
            throw IllegalStateException("purge task running")
        } else if (task.isFinished) {
            throw IllegalStateException("purge task finished")
        }

        task.onFinishSignal.addListener(::onPurgeFinished)
        task.start()
    }

    private fun onPurgeFinished(event: TaskEvent) {
        debug("FilePurgeManager, purge finished")
        purgeTask = null
    }

    private fun cancelAndPurge(task: Task, event: TaskEvent) {
        // Only the latest purge task runs, once: an earlier one was cancelled when it was replaced.
        if (task !== purgeTask || task.isRunning || task.isFinished) return
        purge()
    }

    fun createTimeoutTask(): TimeoutTask? {
        val task = purgeTask ?: return null
        // Wraps the current purge task with a limit of 5000; when that fires, TimeoutListener
        // throws in debug builds and logs otherwise.
        val timeoutTask = TimeoutTask(5000, task)
        timeoutTask.isSkipWhenIdle = true
        timeoutTask.timeoutSignal.addListener(TimeoutListener())
        return timeoutTask
    }

    fun watchTask(task: Task) {
        // Only running tasks are accepted; the task's description is logged as a custom key before
        // throwing.
        if(!task.isRunning) {
            ErrorLogger.setCustomKey("task", task.toString())
            throw IllegalStateException("Task is not running")
        }
        watcher.add(task)
    }

    fun replacePurgeTask(purgeTask: Task) {
        this.purgeTask?.cancel()
        this.purgeTask = purgeTask
        if (!watcher.isRunning) {
            purge()
        } else {
            // The listener captures this particular purgeTask and runs it if it is still the
            // current one; it hears only this watcher run's finish.
            watcher.onFinishSignal.once { cancelAndPurge(purgeTask, it) }
        }
    }

    private class TimeoutListener : EventListener<Any?> {

        override fun onEvent(value: Any?) {
            val e = IllegalStateException("File purge timeout")
            if (BuildConfig.DEBUG) {
                throw e
            } else {
                ErrorLogger.logException(e)
            }
        }
    }
}
