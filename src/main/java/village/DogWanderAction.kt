/*
 * Builds a navigation target that sends an actor toward its exit X on the side it faces, and
 * supplies the "exit" script that runs once the actor starts it.
 */
package village

import script.ActionEvent
import animal.behavior.Animal
import app.command.ActivityScreen
import arena.ArenaActor
import arena.ArenaTarget
import arena.ScriptArenaActor
import arena.ArenaScript

class DogWanderAction(arenaActor: ArenaActor, private val callback: ((ArenaScript) -> Unit)? = null) : ArenaTarget() {
    init {
        setAutoResolve(false)
        val direction = arenaActor.direction
        setFixedX(arenaActor.getExitX(direction))

        // Animals target a level from state2; other actors keep their current depth.
        if (arenaActor is Animal) {
            setLevelId(arenaActor.state2)
        } else {
            setFixedZ(arenaActor.worldZ)
        }
    }

    override fun createScript(): ActionEvent {
        return object : ScriptArenaActor("exit") {
            override fun onStart() {
                // The callback gets the script before runScript starts the ActivityScreen
                // activity.
                callback?.invoke(this)
                runScript(ActivityScreen())
            }
        }
    }
}
