package action

/**
 * Calls [callback] with itself and completes at once.
 */
class CallbackAction(private val callback: (Action) -> Unit) : Action() {
    override fun start() {
        // The command completes once the callback returns. A callback that cancels it turns
        // complete into a no-op.
        callback(this)
        complete()
    }

    override fun describe(): String = "callback"
}
