package app.command

import action.Action

/**
 * Sets the actor's motion ("walk", "run", ...) with its speed.
 */
class MotionCommand(override val name: String) : Action() {
    override fun start() {
        // Walk and run go through the script; any other name only becomes the actor's speed name.
        when (name) {
            "walk" -> script.startWalking()
            "run" -> script.startRunning()
            else -> script.arenaActor.speedName = name
        }
        complete()
    }

    override fun describe(): String = "motion($name)"
}
