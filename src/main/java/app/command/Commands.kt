package app.command

import action.Action
import dog.DogActor

/** The scenes' names for the command layer's commands. */
typealias PlayMotionCommand = MotionCommand

/** Walks to a point (or nav node): the go command. */
typealias MoveCommand = GoCommand

typealias ActorCommand = GoCommand

/** The actor is done and idles again: the script ends once its queue has run (her milking's last step). */
typealias IdleCommand = EndCommand

/** Turns the tracks that follow the body (the dog's head) on or off. */
class ToggleCommand(private val on: Boolean) : Action() {
    override fun start() {
        (script.arenaActor as? DogActor)?.headEnabled = on
        complete()
    }

    override fun describe(): String = "toggle($on)"
}
