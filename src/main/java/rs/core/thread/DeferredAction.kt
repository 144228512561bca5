package rs.core.thread

/**
 * wrapper represent deferred action
 */
class DeferredAction(val lambda: () -> Unit, private val name: String) {
    /**
     * Set when removed mid-batch so the running batch skips it.
     */
    var isCancelled = false
}
