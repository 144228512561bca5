package S0

/** A numeric helper of the village code: b(n) is the count n as a Float. */
object y_2 {
    @JvmStatic
    fun b(n: Int): Float = n.toFloat()
}
