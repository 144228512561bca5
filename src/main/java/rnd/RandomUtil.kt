package rnd

import common.FloatRange
import util.Helpers

/** Random picks, as util.Helpers makes them. */
object RandomUtil {
    @JvmStatic
    fun <T> randomElement(items: Array<out T>): T = Helpers.pick(items)

    /**
     * Same pick as randomElement.
     */
    @JvmStatic
    fun <T> randomItem(items: Array<out T>): T = Helpers.pick(items)

    @JvmStatic
    fun randomFloat(from: Float, to: Float): Float = Helpers.randomFloat(from, to)

    /**
     * The range's start and end are passed to Helpers as the bounds.
     */
    @JvmStatic
    fun randomInRange(range: FloatRange): Float = Helpers.randomFloat(range.start, range.end)
}

/** One of the values, each with the chance of its weight among all the weights. */
class WeightedChoice<T>(private val choices: Array<Pair<Float, T>>) {
    /**
     * Spreads the pairs as varargs; each pair is the weight, then the value.
     */
    fun pick(): T = Helpers.pickWeighted(*choices)
}
