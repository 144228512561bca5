package rs.lib.mp.gl.actor

import rs.core.event.EventLoop
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PointerEvent
import rs.lib.mp.pixi.Rectangle

/** The display node that holds an arena's actors; it hears touches inside its hit rectangle. */
class ArenaActorNode : DisplayObjectContainer() {
    var hitRect: Rectangle? = null
    var isInteractive = false

    /** Touches inside hitRect (or anywhere, without one) while interactive. */
    val onMotion = EventLoop<PointerEvent>()

    /** Passes a touch on to onMotion when this node takes it. */
    fun dispatchMotion(e: PointerEvent) {
        if (!isInteractive) return
        // The hit test happens in this node's own space, so its transform and its parents'
        // transforms count.
        val p = globalToLocal(e.getGlobalPoint())
        val rect = hitRect
        // Without a hitRect, every touch that reaches an interactive node passes.
        if (rect != null && !rect.contains(p.x, p.y)) return
        onMotion.dispatch(e)
    }
}
