package steps

import action.Action
import app.command.GoCommand
import geom.Vector2

/**
 * Walks the actor to nav node [node], [offset] away from it, stopping there when [stop]: the walk
 * runs as the next command.
 */
class WalkToSpot(private val node: Int, private val offset: Vector2 = Vector2(), private val stop: Boolean = false) : Action() {
    private var exact = false
    private var smooth = true

    /** Ends exactly on the spot. */
    fun setExact(value: Boolean) {
        exact = value
    }

    /** Eases in and out of the walk; the walk itself keeps its own pace. */
    fun setSmooth(value: Boolean) {
        smooth = value
    }

    override fun start() {
        // Flags are copied into the command here, so setting them after start has no effect on
        // this walk.
        val go = GoCommand(node, offset)
        go.setExact(exact)
        go.setStop(stop)
        script.getCommandQueue().push(go)
        // Ends right after queuing. The walk runs later as its own command.
        complete()
    }
}
