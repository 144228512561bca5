/*
 * Event holding a scroll's deltas, its direction and the pointer events behind it.
 */
package rs.lib.mp.pixi

import rs.core.event.Event

class ScrollEvent(private val sourceEvent: PointerEvent, val motionEvent:PointerEvent, val deltaX: Float, val deltaY: Float, val direction: Int): Event("RsScrollEvent") {

}
