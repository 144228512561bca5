package app.command

import action.Action
import geom.Vector2
import spine.actor.AnimationOptions
import kotlin.math.sqrt

/**
 * Walks the actor straight to [destination] (or [ratio] of the way there) at the script speed
 * times [setSpeed]'s factor; an exact move ends on the point itself.
 */
class MoveStep(private val exact: Boolean, destination: Vector2, private val ratio: Float = 1f) : Action() {
    private val destination = Vector2(destination)
    private var speed = 1f
    private var target = Vector2()

    fun setSpeed(value: Float) {
        speed = value
    }

    /** Seconds the move has left at the script speed, as [ActivityStep.duration]. */
    val duration: Float
        get() = script.arenaActor.worldPositionXZ.minus(target).length() / (script.getSpeed() * speed)

    override fun start() {
        val actor = script.arenaActor
        // A NaN z keeps the actor's own depth, so the move runs along x only.
        val z = if (destination.values[1].isNaN()) actor.worldZ else destination.values[1]
        // With ratio 0.5 from x 100 to a destination x of 300, the target x is 200.
        target = Vector2(
            actor.worldX + (destination.values[0] - actor.worldX) * ratio,
            actor.worldZ + (z - actor.worldZ) * ratio
        )
        // The actor walks there: a standing one starts its walk cycle.
        if (!actor.isMoving()) script.getScriptHelper().playAnimation(0, AnimationOptions(actor.fullAnimationName(actor.walkAnimName()), true, false))
    }

    override fun update(dt: Float) {
        super.update(dt)
        val actor = script.arenaActor
        // Reach this tick: script speed times factor times seconds, e.g. 100 × 1.5 × 0.02 = 3
        // units.
        val move = script.getSpeed() * speed * dt
        val dx = target.values[0] - actor.worldX
        val dz = target.values[1] - actor.worldZ
        val distance = sqrt(dx * dx + dz * dz)
        // A move that is not exact counts as arrived within 5 units, as GoCommand does.
        if (distance <= move || (!exact && distance < 5f)) {
            // An inexact move close enough stops where it is; only an exact one, or one in reach
            // this tick, lands on the target.
            if (exact || distance <= move) {
                actor.worldX = target.values[0]
                actor.worldZ = target.values[1]
            }
            complete()
            return
        }
        // Steps move units along the unit vector toward the target.
        actor.worldX = actor.worldX + dx / distance * move
        actor.worldZ = actor.worldZ + dz / distance * move
    }

    override fun describe(): String = "move($destination, exact=$exact)"
}
