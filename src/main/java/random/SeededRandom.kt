package random

/** Random numbers from a fixed [seed], so a scene repeats its sequence. */
class SeededRandom(seed: Int) {
    /**
     * The same seed gives the same sequence of next() values on every run.
     */
    private val random = kotlin.random.Random(seed)

    /** A number in 0 until [bound]. */
    fun next(bound: Int): Int = random.nextInt(bound)
}
