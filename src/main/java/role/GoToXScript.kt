package role

import app.command.GoCommand
import arena.ArenaScript

/** Walks the actor (or runs it, after setRun(true)) to world x, then finishes. */
class GoToXScript(private val x: Float) : ArenaScript("go_to_x") {
    private var run = false

    fun setRun(value: Boolean) {
        run = value
    }

    override fun onStart() {
        val speed = arenaActor.speedName
        if (run) arenaActor.speedName = "run"
        add(GoCommand(x)) {
            arenaActor.speedName = speed
            finish()
        }
    }
}
