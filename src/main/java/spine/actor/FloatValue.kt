package spine.actor

import kotlin.random.Random

/** A value, or a range [min, max] to pick values from. */
class FloatValue(val min: Float, val max: Float = min) {
    /**
     * Always min, never a random pick.
     */
    val value: Float get() = min

    /**
     * Picks from [min, max); with min > max it picks from (max, min].
     */
    fun random(): Float = if (max == min) min else min + Random.nextFloat() * (max - min)

    override fun toString(): String = if (max == min) "$min" else "[$min, $max]"
}
