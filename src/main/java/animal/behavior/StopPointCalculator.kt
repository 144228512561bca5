/*
 * Computes an intermediate stop for an actor walking toward an ArenaTarget at a random distance
 * along the way, or null when no stop fits. It reads the actor's position through the script. It
 * then resolves the target's x, or the viewport side ahead when the target holds position. For
 * targets with a z, it interpolates z on the straight line to the target.
 */
package animal.behavior

import arena.ArenaActor
import arena.ArenaTarget
import arena.ScriptArenaActor
import app.BuildConfig
import geom.Direction
import logging.ErrorLogger
import random.RandomSource
import kotlin.math.abs
import kotlin.math.max

class StopPointCalculator(private val script: ScriptArenaActor) {
    /**
     * Fixed at 0.1 here, so interval is 200 / 0.1 = 2000, v = 1950, and stopDistance = 1950 * r +
     * 50 for the random draw r.
     */
    private var speed = 0.1f

    val actor: ArenaActor get() = script.arenaActor

    fun computeStopPoint(target: ArenaTarget): ArenaTarget? {
        if (this.speed == 0f) return null
        val walkPauseInterval: Float = 50f
        val stopMaxInterval: Float = 1000f
        val stopAtOnceSpeedThreshold = 0.01
        val interval = if (speed > stopAtOnceSpeedThreshold) 200f / speed else stopMaxInterval
        val v: Float = max(0f, interval - walkPauseInterval)
        val stopDistance = v * RandomSource.nextFloat() + walkPauseInterval
        val x = actor.worldX
        // The stop lies on the way to the target; a target held in place has no x, so the way is
        // ahead, up to the view's side.
        val targetX = if (target.holdPosition) actor.getViewportSideWorldX(actor.direction) else target.resolveX(script.arenaActor.arena.navGraph, actor.direction)
        val dx = targetX - x
        val stopX = Direction.dx(Direction.toDirection(dx)) * stopDistance + x
        val stopPoint: ArenaTarget

        var stopZ = actor.worldZ
        // No stop when the target is under 250 away or the drawn distance would reach past it.
        if (abs(dx) < 250f) return null
        if (stopDistance > abs(dx)) return null
        // These stops get NaN z, left to be resolved. Like the others, they are marked autoResolve
        // and locked.
        if (target.holdPosition || target.hasXOnly()) {
            stopPoint = ArenaTarget(stopX, Float.NaN)
            stopPoint.autoResolve = true
            stopPoint.locked = true
            return stopPoint
        }
        val targetZ = target.resolveZ(actor)
        // y: y1 + ((x - x1) * (y2 - y1) / (x2 - x1))
        val interpolatedZ = if (stopZ == targetZ) stopZ else stopZ + ((stopX - x) * (targetZ - stopZ) / dx)
        // An out-of-range z is reported and throws in debug builds; otherwise the stop keeps the
        // actor's current z.
        if (interpolatedZ > 2000f) {
            ErrorLogger.addFloat("stopZ", interpolatedZ)
            ErrorLogger.addFloat("x", x)
            ErrorLogger.addFloat("z", actor.worldZ)
            ErrorLogger.addFloat("targetX", targetX)
            ErrorLogger.addFloat("targetZ", targetZ)

            ErrorLogger.addString("actor.name", actor.name)
            ErrorLogger.report("Unexpectedly large stopZ")
            if (BuildConfig.DEBUG) {
                throw IllegalStateException("Unexpectedly large stopZ")
            }
        } else {
            stopZ = interpolatedZ
        }
        stopPoint = ArenaTarget(stopX, stopZ)
        stopPoint.autoResolve = true
        stopPoint.locked = true
        return stopPoint
    }

}
