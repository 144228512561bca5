package common

import kotlin.random.Random

/** A closed range of floats from start to end. */
class FloatRange(@JvmField var start: Float, @JvmField var end: Float) {
    val length: Float get() = end - start

    fun getCenter(): Float = (start + end) / 2f

    fun min(): Float = start

    fun max(): Float = end

    fun setMin(value: Float) {
        start = value
    }

    fun setMax(value: Float) {
        end = value
    }

    /**
     * Uniform between the ends; when start equals end it always returns start.
     */
    fun randomValue(): Float = start + Random.nextFloat() * (end - start)

    /**
     * Ends included; a range with start above end contains nothing.
     */
    operator fun contains(value: Float): Boolean = value in start..end

    /**
     * Touching ends count: [0, 1] and [1, 2] intersect.
     */
    fun intersects(other: FloatRange): Boolean = start <= other.end && other.start <= end

    override fun equals(other: Any?): Boolean = other is FloatRange && other.start == start && other.end == end

    override fun hashCode(): Int = 31 * start.hashCode() + end.hashCode()

    override fun toString(): String = "[$start, $end]"

    /** Moves both ends out by amount (in, for a negative amount). */
    fun expand(amount: Float) {
        // A negative amount bigger than half the length leaves start above end.
        start -= amount
        end += amount
    }
}
