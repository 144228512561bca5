package app.command

import action.Action

/**
 * Switches the actor's gait ("walk", "run") for the moves after it, or, for any other name, plays
 * that clip once; a gait switch ends at once.
 */
class AnimCommand(override val name: String) : Action() {
    private var entry: rs.lib.mp.spine.SpineTrackEntry? = null

    override fun onStart() {
        when (name) {
            "walk" -> script.startWalking()
            "run" -> script.startRunning()
            else -> entry = script.getScriptHelper().play(0, name, false)
        }
        // Only a clip leaves an entry, so a gait switch, or a clip that could not start, completes
        // here before any update.
        if (entry == null) complete()
    }

    override fun onUpdate(dt: Float) {
        val e = entry
        if (e == null || e.isComplete) complete()
    }
}
