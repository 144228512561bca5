/*
 * Maps each human type to the name of its bench animation.
 */
package village

object BenchAnimations {
    fun nameFor(human: HumanType): String = when (human) {
        HumanType.GRANDPA -> "grandpa_bench"
        HumanType.GRANDMA -> "grandma_bench"
    }
}
