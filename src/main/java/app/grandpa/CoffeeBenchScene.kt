/*
 * Runs a morning bench scene. startScene queues the walk to the bench and the sit-down. Each
 * updateBehavior call then queues one weighted bench animation until the idle timeout passes, and
 * after that it queues the stand-up, the walk home and the exit. The home transition set at start
 * is cleared in onFinish. With flag 1 the actor is spawned at the seat and the walk is skipped.
 */
package app.grandpa

import actions.ItemActions.ItemAction
import app.command.WaitAction
import arena.IdleAction
import geom.Vector2
import random.RandomSource
import rs.core.MpLogger
import rs.core.debug
import scene.ActionScene
import scene.HomeTransition
import scene.ShowAction
import util.RandomPicker
import util.Helpers

/**
 * Shared base scene for coffee drinking at the bench.
 * Subclasses provide the variant-specific bench animations.
 */
abstract class CoffeeBenchScene(id: String) : ActionScene(id) {

    /**
     * Drawn once per instance and compared with elapsedTime. It is a fixed 15 000 ms when
     * MpLogger.rd is set, and otherwise a RandomSource value with bounds 60 000 and 120 000 ms.
     */
    private var idleTimeoutMs: Long = if (MpLogger.rd) 15_000L else RandomSource.nextLong(60_000L, 120_000L)

    /**
     * Returns the weighted animation names for the bench loop.
     */
    protected abstract fun getBenchPoints(): Array<Pair<Float, String>>

    /**
     * Gives the seat position relative to nav point 34. Each read builds a new vector, so callers
     * may change it. The same sum is used for the spawn, after the walk and before standing, so
     * all three agree.
     */
    val benchOffset: Vector2
        get() = Vector2(0f, 65f)

    override fun startScene() {
        direction = 1
        grandpa.setTransition(HomeTransition("coffee/home_out", "coffee/home_in"))

        if (hasFlag(1)) {
            spawnAtOffset(34, benchOffset)
            return
        }

        val projector = arenaContext.requireProjector()
        val fromSpine = projector.project(Vector2(navGraph.point(34).position + benchOffset))
        val toSpine = navGraph.point(2).position
        val delta = Vector2(
            projector.xAtDepth(fromSpine.x, toSpine.y),
            projector.yAtDepth(fromSpine.y, toSpine.y),
        )
            .minus(Vector2(toSpine.x, 0f))
            .times(spineActor.getProjectedScale())
        delta.y = -delta.y
        debug("spineBenchDelta=$delta")

        addAction(WaitAction())
        addAction(ItemAction())

        // Stop and turn
        onAction {
            grandpa.stopTrack()
            grandpa.setDirection(1)
        }

        // Walk to bench
        playAnimation("coffee/walk_to_bench")
        onAction {
            spineActor.setWorldPositionXZ(navGraph.point(34).position + benchOffset)
        }

        // Sit down
        playAnimation("coffee/sit")
    }

    override fun onFinish() {
        grandpa.setTransition(null)
    }

    override fun updateBehavior() {
        // The comparison is strict, so at exactly the timeout one more bench animation is queued
        // instead.
        if (elapsedTime > idleTimeoutMs) {
            // Stand up and walk home
            spineActor.setWorldPositionXZ(navGraph.point(34).position + benchOffset)
            grandpa.setDirection(1)
            playAnimation("coffee/stand")

            onAction {
                // After the stand clip, grandpa faces direction 2 and moves to nav point 2, so the
                // walk-home animation starts from that point rather than from the seat.
                grandpa.setDirection(2)
                spineActor.setWorldPositionXZ(navGraph.point(2).position)
            }

            playAnimation("coffee/walk_to_home")

            addAction(WaitAction())
            addAction(ShowAction())
            addAction(createExitAction())
            return
        }
        // Random bench loop
        // Each call queues one weighted-random bench animation, using the pairs from
        // getBenchPoints().
        playAnimation(Helpers.pickWeighted(*getBenchPoints()))
    }

    override val isAvailable: Boolean
        get() = phase.isMorning()

    companion object
}
