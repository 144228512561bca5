package village

/** Heights of the hills of a hills strip, nearest first; the landscape that shows hills sets them. */
object HillHeights {
    @JvmField
    var values = FloatArray(0)

    /**
     * A copy: changing the list leaves values alone.
     */
    fun heights(): List<Float> = values.toList()
}
