/*
 * Task that runs its callback synchronously on start, then completes.
 */
package rs.core.task

class CallbackTask(private val callback: () -> Unit) : Task() {
    override fun doStart() {
        callback.invoke()
        done()
    }
}
