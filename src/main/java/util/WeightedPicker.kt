package util

/** Picks one of [items] by weight (weight to item); pick by pick. */
class WeightedPicker<T>(private val items: Array<Pair<Float, T>>) {
    fun pick(): T = Helpers.pickWeighted(*items)
}

typealias WeightedRandom<T> = WeightedPicker<T>

/** Picks one of [items] by weight (item to weight). */
class RandomPicker(vararg items: Pair<String, Float>) {
    private val weighted = items.map { it.second to it.first }.toTypedArray()

    fun pick(): Any = Helpers.pickWeighted(*weighted)
}
