package util

/** Random picks, as Helpers makes them. */
object RandomUtil {
    @JvmStatic
    fun <T> pick(items: Array<out T>): T = Helpers.pick(items)

    @JvmStatic
    fun <T> pick(items: List<T>): T = Helpers.randomItem(items)
}

/**
 * Random element of an array. It fails for an empty one.
 */
object ArrayUtil {
    @JvmStatic
    fun <T> randomItem(items: Array<out T>): T = Helpers.randomItem(items)
}

/** Picks one value, each with the chance of its weight among all the weights (weights need not sum to 1). */
class WeightedRandom<T>(private val choices: Array<out Pair<Float, T>>) {
    fun pick(): T = Helpers.pickWeighted(*choices)
}

/**
 * Lets callers write WeightedRandom(1f to a, 3f to b) with varargs. The constructor takes an
 * array.
 */
fun <T> WeightedRandom(vararg choices: Pair<Float, T>): WeightedRandom<T> = WeightedRandom(choices)

typealias WeightedPicker<T> = WeightedRandom<T>

/** Picks one value of (value, weight) pairs by weight. */
class RandomPicker(private vararg val choices: Pair<Any?, Float>) {
    // Flips each (value, weight) into the (weight, value) order that pickWeighted takes.
    fun pick(): Any? = Helpers.pickWeighted(*Array(choices.size) { choices[it].second to choices[it].first })
}
