package spine.actor

/** A walk's offsets by leg index (1 left, 2 right); no leg (0) gives 0. */
class StepCurve(private vararg val values: Double) {
    /**
     * Index 0, a negative index or one past the last value gives 0, e.g. 3 with two values.
     */
    fun evaluate(index: Int): Double = if (index in 1..values.size) values[index - 1] else 0.0
}
