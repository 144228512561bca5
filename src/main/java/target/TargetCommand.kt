package target

import action.Action
import action.CallbackAction
import app.command.ActivityStep
import arena.ArenaTarget

/**
 * Walks the actor to where [target] places it, then puts it there facing the target's way and
 * runs the target's script, if any.
 */
class TargetCommand(private val target: ArenaTarget) : Action() {
    /** The landscape context the walk runs in, when a script hands it on. */
    var context: landscape.LandscapeContext? = null

    override fun start() {
        // Only the placement's position is used here. The walk goes to that point.
        val (pos, _) = target.resolvePlacement(script.arenaActor)
        val walk = ActivityStep().apply { destination = pos }
        val arrive = CallbackAction { script.attachTarget(target) }
        // Both steps go in at the front as a pair, so the walk runs next, before anything already
        // queued, and the target attaches only after it.
        script.getCommandQueue().insert(0, listOf(walk, arrive))
        // Ends at once. The queued steps do the work.
        complete()
    }

    override fun describe(): String = "target($target)"
}
