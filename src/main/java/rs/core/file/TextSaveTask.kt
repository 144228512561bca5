package rs.core.file

import rs.core.task.Task

/**
 * Saves [text] at [path]. The subclass's doRun() writes it, or fails with errorFinish().
 */
abstract class TextSaveTask(protected val path: String, protected val text: String) : Task() {
    protected abstract fun doRun()

    override fun doStart() {
        // doRun may call done() itself; the done() after it is then ignored, since the task is no
        // longer running.
        doRun()
        // an error is left to its error event, which may still ask for a retry
        if (error == null) done()
    }
}
