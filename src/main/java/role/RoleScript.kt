package role

import arena.ArenaScript
import script.ActionEvent

/** Plays one role of a two-actor scene (a script) as its step, then finishes. */
class RoleScript(private val role: ActionEvent) : ArenaScript("role") {
    override fun onStart() {
        add(role) { finish() }
    }
}
