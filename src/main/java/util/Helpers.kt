/*
 * Draws every pick from RandomSource.instance: index picks use nextInt over the size, weighted
 * picks walk the cumulative weights, and the many overloads and aliases lead to these same draws.
 */
package util

import random.RandomSource

/** Random picks and small numeric helpers. Ranges given as (from, to) include both ends. */
object Helpers {
    /**
     * A getter, so each draw reads RandomSource.instance anew.
     */
    private val random get() = RandomSource.instance

    /** A random element, or null for an empty array. */
    @JvmStatic
    fun <T> pickRandom(items: Array<out T>): T? = if (items.isEmpty()) null else items[random.nextInt(items.size)]

    @JvmStatic
    fun <T> pickRandom(items: List<T>): T? = if (items.isEmpty()) null else items[random.nextInt(items.size)]

    /**
     * No empty check here, unlike pickRandom.
     */
    @JvmStatic
    fun <T> pick(items: Array<out T>): T = items[random.nextInt(items.size)]

    fun <T> pick(items: List<T>): T = items[random.nextInt(items.size)]

    @JvmStatic
    fun <T> randomItem(items: Array<out T>): T = pick(items)

    @JvmStatic
    fun <T> randomItem(items: List<T>): T = items[random.nextInt(items.size)]

    @JvmStatic
    fun <T> pickOne(vararg items: T): T = items[random.nextInt(items.size)]

    @JvmName("pickOneOf")
    fun <T> pickOne(items: Array<out T>): T = items[random.nextInt(items.size)]

    /** One of the values, each with the chance of its weight among all the weights. */
    @JvmStatic
    fun <T> pickWeighted(vararg choices: Pair<Float, T>): T {
        // Example: weights 1 and 3 total 4; a draw of 0.5 makes r 2, which passes the first weight
        // (r becomes 1) and falls in the second.
        val total = choices.sumOf { it.first.toDouble() }.toFloat()
        var r = random.nextFloat() * total
        for ((weight, value) in choices) {
            if (r < weight) return value
            r -= weight
        }
        // Reached only when float rounding leaves r past the last weight; with no choices, last()
        // throws here.
        return choices.last().second
    }

    @JvmStatic
    fun <T> pick(vararg choices: Pair<Float, T>): T = pickWeighted(*choices)

    @JvmStatic
    fun <T> randomIndex(items: List<T>): Int = random.nextInt(items.size)

    @JvmStatic
    fun <T> randomIndex(items: Array<out T>): Int = random.nextInt(items.size)

    @JvmStatic
    fun randomFloat(from: Float, to: Float): Float = from + random.nextFloat() * (to - from)

    /**
     * The +1 lets to itself be drawn, given an exclusive upper bound in nextLong.
     */
    @JvmStatic
    fun randomLong(from: Long, to: Long): Long = random.nextLong(from, to + 1)

    @JvmStatic
    fun randomRange(from: Long, to: Long): Long = randomLong(from, to)

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)
}
