package critter

import rs.lib.mp.gl.actor.ActorScript
import kotlin.math.sqrt

/**
 * A creature's script as a chain of steps: fly or walk to a world point at a speed, or wait, each
 * calling the next step when done. Moving turns the creature to face where it goes.
 */
open class CreatureScript : ActorScript() {
    private var flagBits: UInt = 0u
    private var target: FloatArray? = null
    private var speed = 0f
    private var waitMs = 0L
    private var next: (() -> Unit)? = null

    val creature: CreatureActor get() = actor as CreatureActor

    fun setFlags(flags: UInt) {
        flagBits = flags
    }

    /**
     * True when any bit of [flag] is set, not only when all of them are.
     */
    fun hasFlag(flag: UInt): Boolean = flagBits and flag != 0u

    /** Moves to ([x], [y], [z]) at [speed] world units a second, then runs [then]. */
    fun moveTo(x: Float, y: Float, z: Float, speed: Float, then: () -> Unit) {
        target = floatArrayOf(x, y, z)
        this.speed = speed
        // Clears a wait that was counting, so only arrival runs [then].
        waitMs = 0L
        next = then
        val dx = x - creature.worldX
        // Faces 1 when heading to lower x and 2 when heading to higher x; a move with no change in
        // x keeps the current facing.
        if (dx != 0f) creature.direction = if (dx < 0f) 1 else 2
    }

    fun wait(ms: Long, then: () -> Unit) {
        target = null
        // Kept at 1 ms or more: with 0, the tick would never count it down and [then] would never
        // run.
        waitMs = ms.coerceAtLeast(1L)
        next = then
    }

    /** The script begins once the creature's skeleton is loaded. */
    override fun doStart() {
        // A script finished before the load completes never begins.
        creature.afterLoad { if (isRunning) begin() }
    }

    /**
     * Shows the creature off one side of the screen (at random) at height [y] and depth [z],
     * playing [animation], and moves it across to off the other side, where it hides again.
     */
    fun crossScreen(y: Float, z: Float, speed: Float, animation: String, then: () -> Unit) {
        val side = if (kotlin.random.Random.nextBoolean()) 1 else 2
        creature.worldX = creature.offscreenX(side, z)
        creature.worldY = y
        creature.worldZ = z
        creature.playLoop(animation)
        // 3 - side swaps 1 and 2, so the creature leaves by the side opposite to where it came in.
        moveTo(creature.offscreenX(3 - side, z), y, z, speed) {
            creature.isVisible = false
            then()
        }
    }

    /** The first step. */
    protected open fun begin() {
    }

    private fun runNext() {
        val n = next
        // Cleared before the call, so a callback that queues its own next step with moveTo or wait
        // keeps it.
        next = null
        n?.invoke()
    }

    override fun doTick(deltaMs: Long) {
        val t = target
        if (t != null) {
            val dx = t[0] - creature.worldX
            val dy = t[1] - creature.worldY
            val dz = t[2] - creature.worldZ
            val len = sqrt(dx * dx + dy * dy + dz * dz)
            // Distance for this tick: at 60 units a second, a 50 ms tick moves 3 units.
            val step = speed * deltaMs / 1000f
            // Within one step the creature lands exactly on the target instead of passing it.
            if (len <= step || len == 0f) {
                creature.worldX = t[0]
                creature.worldY = t[1]
                creature.worldZ = t[2]
                target = null
                runNext()
            } else {
                creature.worldX += dx / len * step
                creature.worldY += dy / len * step
                creature.worldZ += dz / len * step
            }
            // While a move runs, a wait is not counted down.
            return
        }
        if (waitMs > 0L) {
            waitMs -= deltaMs
            if (waitMs <= 0L) {
                // A tick that runs past the end of the wait leaves the count at 0, not below it.
                waitMs = 0L
                runNext()
            }
        }
    }

    override fun doFinish() {
        // Dropping the target and callback means no step of this script runs after it finishes.
        target = null
        next = null
        waitMs = 0L
    }
}
