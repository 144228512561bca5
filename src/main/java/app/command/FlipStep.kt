package app.command

import action.Action

/**
 * Turns flip steps on or off: while on, the steps after it keep the actor's facing and leave
 * turning to the turn commands.
 */
class FlipStep(private val flip: Boolean) : Action() {
    override fun start() {
        // The flag is kept on the command factory, so it outlasts this command.
        script.getCommandFactory().isFlipped = flip
        complete()
    }

    override fun describe(): String = "flip($flip)"
}
