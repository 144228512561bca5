package task

/** A script a target runs when its actor has arrived: [runIdle] is its one step, which calls [complete] when done. */
abstract class ActionEvent : script.ActionEvent() {
    abstract fun runIdle()

    override fun doStart() {
        runIdle()
    }

    fun complete() = finish()
}
