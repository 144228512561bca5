package arena

/** How an actor moves in its activities: [transition] when it turns through the eight headings. */
class ActivityConfig(private val transition: Transition? = null) {
    /**
     * Null when the config has no transition.
     */
    fun transition(): Transition? = transition

    /** Turns between the heading sectors; with [vertical], up and down headings too. */
    class Transition(private val vertical: Boolean) {
        fun supportsVertical(): Boolean = vertical
    }
}
