package role

import app.command.GoCommand
import arena.ArenaScript
import creature.AnimalActor

/** Walks the actor (or runs it, after setRun(true)) to world x, then finishes. */
class GoToXScript(private val x: Float) : ArenaScript("go_to_x") {
    private var run = false

    fun setRun(value: Boolean) {
        run = value
    }

    override fun onStart() {
        // Saved so that the callback can put back the speed the actor had before a run.
        val speed = arenaActor.speedName
        // Without setRun(true), the actor keeps its current speed.
        if (run) arenaActor.speedName = "run"
        // GoCommand queues the walk's steps ahead of what follows it: the script ends after the walk.
        add(GoCommand(x))
        addCallback {
            // it stands there
            (arenaActor as? AnimalActor)?.setMoving(false)
            arenaActor.speedName = speed
            finish()
        }
    }
}
