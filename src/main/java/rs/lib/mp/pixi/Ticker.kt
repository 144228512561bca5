package rs.lib.mp.pixi

import rs.core.event.EventLoop

/** The renderer's frame clock: the time of the last frame step and a signal per step. */
class Ticker {
    /** Milliseconds since the previous frame. */
    var deltaMs: Long = 0L
        private set

    /** Milliseconds of all frames so far. */
    var timeMs: Long = 0L
        private set

    val onTick = EventLoop<Ticker>()

    fun tick(deltaMs: Long) {
        this.deltaMs = deltaMs
        // Added before the dispatch, so listeners see timeMs with this step counted.
        timeMs += deltaMs
        onTick.dispatch(this)
    }
}
