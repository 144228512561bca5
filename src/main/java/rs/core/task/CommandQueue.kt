package rs.core.task

/**
 * A task that runs doRun() when started and then finishes, unless doRun() finished it already
 * (with an error, say). output() is its result.
 */
abstract class CommandQueue : Task() {
    override fun doStart() {
        doRun()
        done()
    }

    open fun doRun() {
    }

    open fun output(): Any? = null
}
