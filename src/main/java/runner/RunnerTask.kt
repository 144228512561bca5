package runner

import app.command.GoCommand
import app.command.WaitAction
import arena.ArenaScript
import util.Helpers

/** An errand: the runner walks to a nav node picked in [setup], stays a while, and is done. */
class RunnerTask : ArenaScript("runner_task") {
    private var node = -1

    /**
     * Must run before start; otherwise node stays -1 and there is no walk.
     */
    fun setup() {
        val nodes = nav.getNodes().keys.toList()
        // With no nav nodes the errand is only the wait.
        node = if (nodes.isEmpty()) -1 else nodes.random(getRandom())
    }

    override fun onStart() {
        if (node >= 0) add(GoCommand(nav.getNode(node).position))
        // 3 to 8 seconds, whether or not the runner walked.
        add(WaitAction(Helpers.randomLong(3000L, 8000L)))
        add(app.command.FinishCommand())
    }
}
