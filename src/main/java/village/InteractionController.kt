package village

import arena.ArenaBattle

/**
 * The two-actor scene running in the village now: a scene sets itself here when it starts and
 * clears itself when it finishes, so that the others (cat, dog, cow) leave its actors alone.
 */
class InteractionController {
    var currentInteraction: ArenaBattle? = null

    fun start(scene: ArenaBattle) {
        // A new scene replaces the current one without telling it.
        currentInteraction = scene
    }

    /** Clears the scene if it is the current one. */
    fun finish(scene: ArenaBattle) {
        // The identity check keeps a late finish from clearing a newer scene.
        if (currentInteraction === scene) currentInteraction = null
    }
}
