package sequence

import arena.ArenaTarget
import script.ActionEvent

/**
 * Where and how a villager's activity takes place: an [ArenaTarget] at nav node [getSpot] (the
 * villager stands [getDistance] to the side of it) whose
 * script [createScript] the villager runs there. A disabled definition is skipped.
 */
open class SceneDef : ArenaTarget() {
    private var enabled = true

    /**
     * The spot and distance are the target's own nodeId and offsetX, not separate fields.
     */
    fun getSpot(): Int = nodeId

    fun setSpot(value: Int) {
        nodeId = value
    }

    fun getDistance(): Float = offsetX

    fun setDistance(value: Float) {
        offsetX = value
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    /**
     * No script by default; subclasses give the script run at the spot.
     */
    public override fun createScript(): ActionEvent? = null
}
