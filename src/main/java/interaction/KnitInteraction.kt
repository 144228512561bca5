package interaction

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
