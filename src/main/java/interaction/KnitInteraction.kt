package interaction

import app.grandma.GrandmaActor
import app.feed.KnittingActivity
import app.script.ScriptBase
import knit.KnitTarget

/**
 * Grandma's knitting at the knit place [targetId] of [target]: each [run] plays one knitting
 * round on the bench, and after [ROUNDS] rounds the knitting is finished.
 */
class KnitInteraction(private val grandma: GrandmaActor, private val target: KnitTarget) {
    /**
     * Only the transitions START to KNIT and KNIT to FINISH are set in this class; nothing here
     * returns to START.
     */
    enum class Stage {
        START,
        KNIT,
        FINISH
    }

    var stage = Stage.START
        private set

    val targetId: String = "bench_knit"

    private var rounds = 0

    /** One knitting round queued on [script]; the place closes once the knitting is finished. */
    fun run(script: ScriptBase) {
        stage = Stage.KNIT
        // While the cat she asked is on its way, she knits on; once it is at the bench they knit together.
        val knitting = grandma.getVillage().interactionController.currentInteraction as? KnittingActivity
        if (knitting != null && grandma.goingActivity == knitting.activityName && grandma.getVillage().cat.isActivityActive(knitting.activityName)) {
            if (grandma.getVillage().cat.activity == knitting.activityName) {
                grandma.enterGoingActivity()
                script.interaction = knitting
            } else script.addAnimation("bench/knitting/default")
            // Returns before the count, so rounds spent waiting for the cat or knitting with it
            // never count towards ROUNDS.
            return
        }
        script.addAnimation("bench/knitting/default")
        rounds++
        if (rounds >= ROUNDS) {
            stage = Stage.FINISH
            // Removing the place moves the target's current id to the next open place, or null.
            target.remove(targetId)
        }
    }

    companion object {
        const val ROUNDS = 3
    }
}
