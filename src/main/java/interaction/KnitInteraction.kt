package interaction

import app.grandma.GrandmaActor
import app.script.ScriptBase
import knit.KnitTarget

/**
 * Grandma's knitting at the knit place [targetId] of [target]: each [run] plays one knitting
 * round on the bench, and after [ROUNDS] rounds the knitting is finished.
 */
class KnitInteraction(private val grandma: GrandmaActor, private val target: KnitTarget) {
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
        script.addAnimation("bench/knitting/default")
        rounds++
        if (rounds >= ROUNDS) {
            stage = Stage.FINISH
            target.remove(targetId)
        }
    }

    companion object {
        const val ROUNDS = 3
    }
}

import app.feed.KnittingActivity
import app.grandma.GrandmaActor
import arena.ArenaBattle
import village.InteractionController
import village.VillageArena

/**
 * Grandma's side of the knitting with the cat: the knitting battle with the village's cat, which
 * she offers on the village's interaction controller ([knitTarget]) and joins once it is current.
 */
class KnitInteraction(grandma: GrandmaActor, val knitTarget: InteractionController) :
    KnittingActivity(grandma, (grandma.arena as VillageArena).cat) {
    enum class Stage { KNITTING, FINISH }

    val stage: Stage get() = if (state == KnitState.FINISH) Stage.FINISH else Stage.KNITTING

    /** The battle offered: this one. */
    val targetId: ArenaBattle get() = this
}
