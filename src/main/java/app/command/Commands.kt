package app.command

import action.Action
import dog.DogActor

/** The scenes' names for the command layer's commands. */
typealias PlayMotionCommand = MotionCommand

/** Walks to a point (or nav node): the go command. */
typealias MoveCommand = GoCommand

typealias ActorCommand = GoCommand

/** Lets the script think again: its next plan is queued after it. */
typealias IdleCommand = arena.IdleAction

/** Turns the tracks that follow the body (the dog's head) on or off. */
class ToggleCommand(private val on: Boolean) : Action() {
    override fun start() {
        (script.arenaActor as? DogActor)?.headEnabled = on
        complete()
    }

    override fun describe(): String = "toggle($on)"
}
