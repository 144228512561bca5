package village

import arena.ArenaBattle

/**
 * The two-actor scene running in the village now: a scene sets itself here when it starts and
 * clears itself when it finishes, so that the others (cat, dog, cow) leave its actors alone.
 */
class InteractionController {
    var currentInteraction: ArenaBattle? = null

    val current: ArenaBattle? get() = currentInteraction

    fun start(scene: ArenaBattle) {
        currentInteraction = scene
    }

    /** Clears the scene if it is the current one. */
    fun finish(scene: ArenaBattle) {
        if (currentInteraction === scene) currentInteraction = null
    }

    // The knitting's names: grandma offers her knitting here and joins it once it is current.
    fun has(scene: ArenaBattle): Boolean = current === scene

    fun add(scene: ArenaBattle) = start(scene)

    val currentId: ArenaBattle? get() = current
}
