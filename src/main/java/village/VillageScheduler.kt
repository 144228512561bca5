package village

/**
 * Work the arena schedules for later (on the stage thread); cancel() drops what has not run yet,
 * so that nothing runs against actors that are disposed.
 */
class VillageScheduler(private val arena: VillageArena) {
    private var generation = 0

    /** Runs the work after delayMs unless cancel() comes first. */
    fun schedule(delayMs: Long, work: () -> Unit) {
        val g = generation
        // Work posted before a cancel() carries an older generation and is dropped when its time
        // comes.
        arena.stage.threadController.postDelayed({ if (g == generation) work() }, delayMs)
    }

    fun cancel() {
        generation++
    }
}
