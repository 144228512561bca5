package dog

/** A script a target runs when the dog has arrived: [runIdle] is its one step, which calls [complete] when done. */
abstract class TargetScript : script.ActionEvent() {
    abstract fun runIdle()

    override fun doStart() {
        // The script ends only when the work started here calls [complete].
        runIdle()
    }

    fun complete() = finish()
}
