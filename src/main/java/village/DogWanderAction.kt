package village

import script.ActionEvent
import animal.behavior.Animal as DockableActor
import app.command.ActivityScreen
import arena.ArenaActor
import arena.ArenaTarget
import arena.ArenaScript as ScriptArenaActor

class DogWanderAction(arenaActor: ArenaActor, private val callback: ((ScriptArenaActor) -> Unit)? = null) : ArenaTarget() {
    init {
        // Auto-resolve is off.
        autoResolve = false
        val direction = arenaActor.direction
        // Target x is the exit on the side the actor faces.
        fixedX = arenaActor.getOffViewportWorldX(direction)

        // Dockable actors target a level from state2; other actors keep their current depth.
        if (arenaActor is DockableActor) {
            levelId = arenaActor.state2
        } else {
            fixedZ = arenaActor.worldZ
        }
    }

    override fun createScript(): ActionEvent {
        val script = object : ScriptArenaActor("exit") {
            override fun onStart() {
                // The callback, when given, runs before the script starts.
                callback?.invoke(this)
                runSubScript(ActivityScreen())
            }
        }
        return script
    }
}
