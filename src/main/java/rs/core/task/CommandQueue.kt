package rs.core.task

/**
 * A task that runs doRun() when started and then finishes. When doRun() fails it with
 * errorFinish(), the error event decides how it ends (or whether it runs again).
 */
abstract class CommandQueue : Task() {
    override fun doStart() {
        doRun()
        if (error == null) {
            done()
        }
    }

    open fun doRun() {
    }

    /**
     * Null by default; a subclass returns its result here.
     */
    open fun output(): Any? = null
}
