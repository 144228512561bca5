package random

/**
 * Picks one of a sound's numbered variants at random, never one of the last [memory] picks while
 * other variants are left.
 */
class SoundPicker(private val memory: Int) {
    private val recent = ArrayDeque<Int>()

    /** A variant index in 0 until [count]. */
    fun next(count: Int): Int {
        val fresh = (0 until count).filter { it !in recent }
        // When every variant is recent, any of them may be picked, so a pick is always made. A
        // count of 0 throws in nextIndex.
        val choices = fresh.ifEmpty { (0 until count).toList() }
        val pick = choices[RandomSource.nextIndex(choices.size)]
        recent.addLast(pick)
        // Keeps only the last memory picks; with memory 0 nothing is remembered.
        while (recent.size > memory) recent.removeFirst()
        return pick
    }
}
