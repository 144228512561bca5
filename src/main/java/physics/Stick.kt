package physics

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Ticker
import kotlin.math.PI
import kotlin.math.sin

/**
 * A pendulum hanging from the display object's origin: each frame of its renderer the object's
 * rotation swings towards the set angle (degrees), faster for a shorter stick, losing speed by
 * the damping factor.
 */
class Stick(private val mc: DisplayObject?) {
    private var length = 8f
    private var damping = 0.98f
    private var target = 0f
    private var angle = 0f
    private var velocity = 0f
    private var ticker: Ticker? = null
    /**
     * The ticker's milliseconds are turned into seconds.
     */
    private val onTick: (Ticker) -> Unit = { update(it.deltaMs / 1000f) }

    fun setLength(length: Float) {
        this.length = length
    }

    fun setDamping(damping: Float) {
        this.damping = damping
    }

    /** The angle the stick comes to rest at. */
    fun setAngle(angle: Float) {
        target = angle
        val mc = mc ?: return
        // The stick subscribes once, and only while the clip is on stage; otherwise only the
        // target changes.
        if (ticker == null && mc.isOnStage) {
            ticker = mc.renderer.ticker.also { it.onTick.add(onTick) }
        }
    }

    fun getAngle(): Float = angle

    fun update(dt: Float) {
        // Zero or negative steps are ignored.
        if (dt <= 0f) return
        // 98, so a length of 8 gives g/length 12.25.
        val g = 9.8f * 10f
        // The offset is turned into radians for sin and the result back into degrees; it always
        // pulls towards the target.
        val acceleration = -(g / length) * sin((angle - target) * PI.toFloat() / 180f) * 180f / PI.toFloat()
        // Damping is applied on every update.
        velocity = (velocity + acceleration * dt) * damping
        angle += velocity * dt
        mc?.rotation = angle
    }

    fun reset() {
        // Unsubscribes and snaps to the target. The next setAngle on stage subscribes again.
        ticker?.onTick?.remove(onTick)
        ticker = null
        velocity = 0f
        angle = target
        mc?.rotation = angle
    }
}
