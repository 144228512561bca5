/*
 * Wraps a kotlin.random.Random behind instance methods, while the companion forwards its calls to
 * one process-wide instance built on Random.Default, so callers either share that source or pass
 * in a Random of their own.
 */
package random

import kotlin.random.Random

/** The app's source of random numbers. Bounds given as (from, until) exclude until. */
class RandomSource(private val random: Random) {
    fun nextFloat(): Float = random.nextFloat()

    fun nextBoolean(): Boolean = random.nextBoolean()

    fun nextInt(until: Int): Int = random.nextInt(until)

    fun nextInt(from: Int, until: Int): Int = random.nextInt(from, until)

    fun nextLong(from: Long, until: Long): Long = random.nextLong(from, until)

    companion object {
        @JvmStatic
        val instance = RandomSource(Random.Default)

        @JvmStatic
        val shared: RandomSource get() = instance

        fun nextFloat(): Float = instance.nextFloat()

        fun nextBoolean(): Boolean = instance.nextBoolean()

        fun nextInt(until: Int): Int = instance.nextInt(until)

        fun nextInt(from: Int, until: Int): Int = instance.nextInt(from, until)

        // Gives a value in 0 until size, e.g. 0, 1 or 2 for size 3; a size of 0 or less throws, as
        // Random.nextInt does.
        fun nextIndex(size: Int): Int = instance.nextInt(size)

        fun nextLong(from: Long, until: Long): Long = instance.nextLong(from, until)
    }
}
