package app.grandpa

import backyard.BackyardInfo
import inventory.Inventory
import runner.ScriptRunner
import ufo.Ufo
import village.VillageArena

/**
 * The village as grandpa's wander sees it: where he is, the UFO, grandma (who runs errands), his
 * things, and the two-person scenes he can start.
 */
class GrandpaWorld(private val arena: VillageArena) {
    val backyardInfo: BackyardInfo
        get() = BackyardInfo(arena.grandpa)

    val scriptRunner: ScriptRunner
        get() = arena.grandma

    val inventory: Inventory
        get() = arena.grandpa.inventory

    val ufo: Ufo
        get() = arena.ufo

    /** A two-person scene shown over the village: while one runs, no other is started. */
    val overlay = Overlay()

    inner class Overlay {
        val isVisible: Boolean
            get() = arena.interactionController.current != null
    }

    fun startFirstScene() {
        arena.startPattyCake()
    }

    fun startSecondScene() {
        arena.startPhoto()
    }

    fun startThirdScene() {
        arena.startSwings()
    }

    fun startWinterScene() {
        arena.startSnowball()
    }

    /** Whether [actor] is shown within the viewport. */
    fun canSee(actor: GrandpaActor): Boolean = actor.isVisible && !actor.isBeyondViewport()
}
