package action

import geom.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.math.abs
import kotlin.math.min

/**
 * Plays [name] on track 0 through the script's transition animations, mixed from the current
 * one. With a destination set, the actor moves there at the script speed while it plays.
 */
open class Animation(name: String, loop: Boolean = false, backward: Boolean = false) : PlayCommand(name, loop, backward) {
    private var destination: Vector2? = null
    private var eventHandler: ((String) -> Unit)? = null

    /** Calls [handler] with the name of each event the animation fires while it plays. */
    fun addEventListener(handler: (String) -> Unit) = onEvent(handler)

    fun onEvent(handler: (String) -> Unit) {
        // Only one handler is kept, and a later call replaces it. It is read when the clip starts,
        // so a handler set after that is not heard.
        eventHandler = handler
    }

    fun onNamedEvent(handler: (String) -> Unit) {
        onEvent(handler)
    }

    fun setDestination(value: Vector2?) {
        destination = value?.let { Vector2(it) }
    }

    override fun play(): SpineTrackEntry? {
        val cur = script.arenaActor.trackAnimNames[0]
        val entry = script.runTransitionAnimations(cur, name, loop)
        val handler = eventHandler
        if (handler != null) {
            // Only EVENT callbacks reach the handler; start, end and the other entry callbacks do
            // not.
            entry?.setListener { _, type, _, event -> if (type == SpineTrackEntry.EVENT) handler(event) }
        }
        return entry
    }

    override fun update(dt: Float) {
        val dst = destination
        // A NaN x means no destination, so the actor stays where it is.
        if (dst != null && !dst.values[0].isNaN()) {
            val actor = script.arenaActor
            val dx = dst.values[0] - actor.worldX
            // Taking the smaller value keeps the actor from overshooting. With dx -3, speed 2 and
            // dt 0.5, the step is 1 and x drops by 1.
            val step = min(abs(dx), script.getSpeed() * dt)
            actor.worldX = actor.worldX + Math.signum(dx) * step
        }
        super.update(dt)
    }
}
