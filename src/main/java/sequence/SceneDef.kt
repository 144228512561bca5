package sequence

import script.ActionEvent

/**
 * Where and how a villager's activity takes place: the nav node [getSpot] it walks to (at
 * [getDistance] to the side of it, at [getSpeed] when set), and the script [createScript] it runs
 * there. A disabled definition is skipped.
 */
open class SceneDef {
    private var spot = -1
    private var speed = Float.NaN
    private var distance = 0f
    private var enabled = true

    fun getSpot(): Int = spot

    fun setSpot(value: Int) {
        spot = value
    }

    fun getSpeed(): Float = speed

    fun setSpeed(value: Float) {
        speed = value
    }

    fun getDistance(): Float = distance

    fun setDistance(value: Float) {
        distance = value
    }

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }

    /** The script the villager runs at the spot; null for none. */
    open fun createScript(): ActionEvent? = null
}
