package villager

import app.command.GoCommand
import arena.ArenaScript
import geom.Vector2
import sequence.SceneDef

/**
 * Runs a [SceneDef]: the villager walks to its spot (offset by its distance), runs its script
 * there, and the script finishes after it. A disabled definition finishes at once.
 */
open class SceneDefScript(private val def: SceneDef) : ArenaScript("scene_def") {
    override fun onStart() {
        if (!def.isEnabled()) {
            // A disabled definition queues nothing but the finish.
            add(app.command.FinishCommand())
            return
        }
        // A negative spot means no walk: the script runs where the villager stands.
        if (def.getSpot() >= 0) add(GoCommand(def.getSpot(), Vector2(def.getDistance(), 0f)))
        val script = def.createScript()
        if (script != null) add(script)
        // Queued last, so it comes after the script.
        add(app.command.FinishCommand())
    }
}
