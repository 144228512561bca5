package village

import rs.core.task.Task
import scene.LandscapeBase

/**
 * The arena part that plays a scenario: a task that drives the actors for a while (a season's
 * tableau, a shot). While it runs the arena does not reset the actors; finish() cancels it.
 */
class VillageScenario : LandscapeBase("scenario") {
    private var task: Task? = null

    fun isRunning(): Boolean = task?.isRunning == true

    /** Runs the task as the scenario, in place of one that runs. */
    fun play(task: Task) {
        // The old task is cancelled first, so only one scenario drives the actors.
        finish()
        this.task = task
        task.start()
    }

    fun finish() {
        val t = task ?: return
        // Cleared before the cancel, so a finish() reached from that cancel finds no task.
        task = null
        if (t.isRunning) t.cancel()
    }

    override fun doDispose() {
        finish()
    }
}
