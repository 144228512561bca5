package app.command

import action.Action
import dog.DogActor

/** Turns the tracks that follow the body (the dog's head) on or off. */
class ToggleCommand(private val on: Boolean) : Action() {
    /**
     * Actors other than a DogActor are left as they are; it completes either way.
     */
    override fun start() {
        (script.arenaActor as? DogActor)?.headEnabled = on
        complete()
    }

    override fun describe(): String = "toggle($on)"
}
