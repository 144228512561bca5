package role

import app.command.GoCommand
import arena.ArenaScript
import arena.ArenaTarget

/**
 * Plays one role of a two-actor scene: the actor goes to the role's place (unless the role holds
 * it where it is) and faces the role's way, arrives, then runs the role's script and finishes
 * with it.
 */
open class RoleScript(private val role: ArenaTarget) : ArenaScript("role") {
    override fun onStart() {
        if (!role.holdPosition) {
            // on the role's level first, as ArenaTarget.applyTo, so the place's z is that level's ground
            if (role.levelId != arena.LandscapeLevel.LevelId.undefined) arenaActor.setState(role.levelId)
            val (position, direction) = role.resolvePlacement(arenaActor)
            add(GoCommand(position)) {
                // A direction of 0 gives no facing, so the actor keeps its own.
                if (direction != 0) arenaActor.direction = direction
            }
        }
        // Queued after the walk, so onArrive runs at the place and before the role's script.
        addCallback { onArrive() }
        val script = role.getScript()
        if (script != null) {
            // the role's script runs with the role's flags, as GoTargetAnimal hands them on
            if (script is ArenaScript) script.setFlags(getFlags())
            // This script finishes when the role's script does.
            add(script) { finish() }
        } else {
            // Without a role script, this finishes right after onArrive.
            addCallback { finish() }
        }
    }

    /** At the role's place, before the role's script runs. */
    protected open fun onArrive() {
    }
}
