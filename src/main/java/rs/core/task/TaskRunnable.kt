package rs.core.task

/**
 * The body of a CoroutineTask: runSuspending() runs in the coroutine, then run() and
 * onCompleted() on the task's thread.
 */
abstract class TaskRunnable {
    /**
     * The stages are empty by default, so subclasses override only the ones they need.
     */
    open suspend fun runSuspending() {
    }

    open fun run() {
    }

    open fun onCompleted() {
    }
}
