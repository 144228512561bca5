package physics

/** Exponential smoothing of one followed value: each call moves 1/factor of the way to it. */
object Smoother {
    private var value = 0f

    @JvmStatic
    fun smooth(target: Float, factor: Float): Float {
        // A factor below 1 counts as 1, which jumps straight to the target. Example: from 0
        // towards 8 with factor 4 gives 2.
        value += (target - value) / factor.coerceAtLeast(1f)
        return value
    }
}
