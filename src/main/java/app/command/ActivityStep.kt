package app.command

import action.Action
import geom.Direction
import geom.Vector2
import spine.actor.AnimationOptions
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Walks the actor with its walk animation: to a nav node plus offset, to a destination, a given
 * number of steps, or (with neither) on in its direction until it is past the viewport.
 */
class ActivityStep() : Action() {
    /**
     * -1 means no nav node; destination or steps decide the walk.
     */
    var actorId = -1
    var offset = Vector2()
    var destination: Vector2? = null
    var waitCycle = false
    var allowStart = true
    var allowTurn = true
    var waitTurn = false
    var exact = false
    var speed = 1f
    /**
     * -1 means no step count.
     */
    private var steps = -1
    /**
     * NaN means no distance budget, so the walk runs until it is past the viewport.
     */
    private var remaining = Float.NaN
    private var skippable = false
    private var target: Vector2? = null

    constructor(nodeId: Int) : this() {
        actorId = nodeId
    }

    /** Seconds the walk has left at the script speed; NaN when it has no set end. */
    val duration: Float
        get() {
            val dst = target
            val distance = if (dst != null) {
                val dx = dst.values[0] - script.arenaActor.worldX
                val dz = dst.values[1] - script.arenaActor.worldZ
                sqrt(dx * dx + dz * dz)
            } else {
                remaining
            }
            // With a target 6 away, script speed 2 and speed 1.5, the walk has 2 seconds left. A
            // speed of 0 gives infinity.
            return distance / (script.getSpeed() * speed)
        }

    /** With true the walk waits for the step cycle to end (see [waitCycle]). */
    fun setWaitFlag(value: Boolean) {
        waitCycle = value
    }

    fun setSkippable(value: Boolean) {
        skippable = value
    }

    override fun start() {
        val actor = script.arenaActor
        // A nav node takes precedence over destination.
        val dst = if (actorId != -1) script.nav.getNode(actorId).position.plus(offset) else destination?.let { Vector2(it) }
        // A NaN z keeps the actor's current depth, so the walk runs along x only.
        if (dst != null && dst.values[1].isNaN()) {
            dst.values[1] = actor.worldZ
        }
        target = dst
        if (dst != null) {
            val dx = dst.values[0] - actor.worldX
            // While flip steps are on, turns are queued as their own commands and steps keep the
            // facing.
            if (allowTurn && !script.getCommandFactory().isFlipped && abs(dx) > 0.000001f) {
                actor.direction = Direction.toDirection(dx)
            }
        }
        val walk = actor.fullAnimationName(actor.walkAnimName())
        script.getScriptHelper().playAnimation(0, AnimationOptions(walk, true, false))
        if (steps >= 0) {
            val cycle = script.spineObject.state.getAnimationDuration(walk)
            // The distance budget is the step count times one step's length: 3 steps of 0.8 give
            // 2.4.
            remaining = steps * abs(actor.computeStep(cycle))
        }
    }

    override fun update(dt: Float) {
        super.update(dt)
        val actor = script.arenaActor
        val move = script.getSpeed() * speed * dt
        val dst = target
        if (dst != null) {
            val dx = dst.values[0] - actor.worldX
            val dz = dst.values[1] - actor.worldZ
            val distance = sqrt(dx * dx + dz * dz)
            // Snapping onto the target within this tick's move prevents overshoot. The lower bound
            // avoids dividing by a near-zero distance.
            if (distance <= move || distance < 0.000001f) {
                actor.worldX = dst.values[0]
                actor.worldZ = dst.values[1]
                complete()
                return
            }
            // The unit direction scaled by this tick's move.
            actor.worldX = actor.worldX + dx / distance * move
            actor.worldZ = actor.worldZ + dz / distance * move
            return
        }
        // Without a target, only x changes, in the actor's facing.
        val sign = Direction.sign(actor.direction)
        if (!remaining.isNaN()) {
            // The last step is clipped so the walk ends exactly on its budget.
            val step = if (remaining < move) remaining else move
            actor.worldX = actor.worldX + sign * step
            remaining -= step
            if (remaining <= 0f) complete()
            return
        }
        actor.worldX = actor.worldX + sign * move
        // A walk with no end runs on until the actor is past the viewport.
        if (actor.isBeyondViewport()) {
            // A walk off the scene (waitTurn) ends with the actor's exit, which ends its script.
            if (waitTurn) actor.exited()
            complete()
        }
    }

    override fun describe(): String {
        if (actorId != -1) return "step($actorId, offset=$offset)"
        if (steps >= 0) return "step(steps=$steps)"
        return "step($destination)"
    }

    companion object {
        /** A walk of [n] steps in the actor's direction. */
        @JvmStatic
        fun fromSteps(n: Int): ActivityStep {
            return ActivityStep().also { it.steps = n }
        }

        @JvmStatic
        fun create(n: Int): ActivityStep = fromSteps(n)
    }

    /** Walks to nav node [nodeId], [offset] away from it. */
    constructor(nodeId: Int, offset: Vector2) : this(nodeId) {
        this.offset = offset
    }

    /** Walks to [destination] (world x, z). */
    constructor(destination: Vector2) : this() {
        this.destination = destination
    }
}
