package runner

import arena.ArenaScript
import arena.IdleAction
import script.ActionEvent

/** The runner's errands, one after another; while none runs, the runner [isWaiting]. */
class RunnerScript : ArenaScript("runner_script") {
    fun addScript(task: ActionEvent) {
        add(task)
    }

    /** Whether no errand runs now: the runner idles. */
    fun isWaiting(): Boolean = subScript == null && (commandQueue.isEmpty || commandQueue.current is IdleAction)
}
