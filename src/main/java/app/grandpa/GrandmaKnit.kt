/*
 * Plays grandma's bench knitting scene. onStart stops her, plays the sit-down animations unless
 * she is already at location 1, and installs a KnitInteraction bound to her knit target. At each
 * sequence end, control goes back to that interaction while its target is current; otherwise
 * another knitting loop is queued and counted. Past maxKnitCount loops, finishKnitting plays the
 * closing animations and queues the leave scene and a LeaveAction.
 */
package app.grandpa

import app.grandma.GrandmaScript
import interaction.KnitInteraction
import knit.KnitTarget
import rs.lib.mp.gl.actor.ActorScript
import sequence.SceneDef
import steps.LeaveAction
import village.GrandmaLeaveDef
import villager.SceneDefScript
import kotlin.random.Random

class GrandmaKnit : GrandmaScript("grandma_knit") {
    private var knitCount: Int = 0
    private lateinit var knitInteraction: KnitInteraction
    private var maxKnitCount: Int = 10
    /**
     * Fixed once per instance at even odds, this picks the fatality ending over the plain end
     * animation.
     */
    private var withFatality: Boolean = Random.nextFloat() < 0.5

    override fun allowsBaseAnim(baseAnim: String): Boolean {
        return false
    }

    override fun onSequenceEnd() {
        // knitInteraction is lateinit, so onStart must run before the first sequence end or this
        // access throws.
        if (knitInteraction.stage != KnitInteraction.Stage.FINISH) {
            val target = knitInteraction.targetId
            if (!knitTarget.has(target)) {
                knitTarget.add(target)
            }
            // The interaction's target must match grandma's knit place; any mismatch aborts with
            // IllegalStateException.
            if (grandma.knitPlaceId != target) {
                throw IllegalStateException("Check failed.".toString())
            }
            if (knitTarget.currentId == target) {
                runInteraction(knitInteraction)
                return
            }
        }
        addAnimation("bench/knitting/default")
        knitCount++
        if (knitCount > maxKnitCount) {
            finishKnitting()
        }
    }

    override fun onStart() {
        grandma.stop()
        if (!isAt(1)) {
            addAnimation("bench/start")
            addAnimation("bench/knitting/start")
        }
        setLocation(1)
        knitInteraction = KnitInteraction(grandma, knitTarget)
        grandma.setInteraction(knitInteraction)
    }

    private fun finishKnitting() {
        addAnimation(if (withFatality) "bench/knitting/fatality" else "bench/knitting/end")
        addAnimation("bench/end")
        val script: SceneDef = GrandmaLeaveDef()
        script.setEnabled(true)
        addScript(SceneDefScript(script))
        addAction(LeaveAction())
    }

    private val knitTarget: KnitTarget
        get() = grandma.knitTarget

    class KnitSceneDef : SceneDef() {
        init {
            setSpot(34)
            setDistance(65f)
            setEnabled(true)
        }

        override fun createScript(): ActorScript {
            return GrandmaKnit()
        }
    }

    companion object
}
