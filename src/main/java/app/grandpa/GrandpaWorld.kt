package app.grandpa

import backyard.BackyardInfo
import inventory.Inventory
import app.grandma.GrandmaActor
import ufo.UfoActor
import village.VillageArena

/**
 * The village as grandpa's wander sees it: where he is, the UFO, grandma (who runs errands), his
 * things, and the two-person scenes he can start.
 */
class GrandpaWorld(private val arena: VillageArena) {
    /**
     * A new BackyardInfo is built on each read.
     */
    val backyardInfo: BackyardInfo
        get() = BackyardInfo(arena.grandpa)

    /**
     * The runner is grandma herself.
     */
    val scriptRunner: GrandmaActor
        get() = arena.grandma

    val inventory: Inventory
        get() = arena.grandpa.inventory

    val ufo: UfoActor
        get() = arena.ufo

    /** A two-person scene shown over the village: while one runs, no other is started. */
    val overlay = Overlay()

    inner class Overlay {
        // True exactly while the arena's interaction controller holds a current interaction.
        // Environment.isBlocked makes the same test.
        val isVisible: Boolean
            get() = arena.interactionController.currentInteraction != null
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

    /** The well, whose crank turns while grandpa takes water. */
    val well: Well
        get() = Well()

    /**
     * Each read of well builds a new wrapper, and spineActor always reads the arena's well.
     */
    inner class Well {
        val spineActor: spine.actor.SpineActor
            get() = arena.well
    }

    /** Where the yard's places lie. */
    val locationMap: place.LocationMap
        get() = place.LocationMap(arena)

    /**
     * Read from the arena each time, so it turns true as soon as the arena is disposed.
     */
    val disposed: Boolean
        get() = arena.isDisposed

    /** The display container the village's actors are drawn in. */
    val root: rs.lib.mp.pixi.DisplayObjectContainer
        get() = arena.container

    fun getSoundManager(): sound.ArenaSounds = arena.soundManager

    /** Grandpa's sounds. */
    val soundPlayer: arena.ArenaSoundPlayer
        get() = arena.grandpa.soundPlayer

    /** Whether [actor] is shown within the viewport. */
    fun canSee(actor: GrandpaActor): Boolean = actor.isVisible && !actor.isBeyondViewport()
}
