package interaction

import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import backyard.BackyardInfo
import geom.Vector2
import script.ActionEvent
import sequence.SceneDef

/**
 * Something grandpa goes to do at a place of the yard: [findTarget] finds where (the nav node
 * [spot]), and [Scene] is the scene definition that walks him there and runs [createScript].
 */
abstract class Interaction(protected val grandpa: GrandpaActor, protected val placeInfo: BackyardInfo) {
    /** The nav node the interaction takes place at. */
    protected abstract val spot: Int

    /** Where grandpa goes; null until [findTarget] found it. */
    var target: Vector2? = null
        private set

    fun findTarget() {
        // A copy of the node's position, so changing target does not move the node.
        target = Vector2(grandpa.villageArena.navGraph.getNode(spot).position)
    }

    /** Called when grandpa sets out for the target. */
    open fun begin() {}

    /** The scene grandpa plays at the target. */
    abstract fun createScript(): BaseScene

    /**
     * Inner, so it reads spot and createScript of the interaction that made it.
     */
    inner class Scene : SceneDef() {
        init {
            // Build a Scene only after the interaction is constructed. spot is a subclass property
            // and reads 0 before the subclass is initialised.
            setSpot(spot)
        }

        /**
         * Each call makes a new script through the interaction.
         */
        override fun createScript(): ActionEvent = this@Interaction.createScript()
    }
}
