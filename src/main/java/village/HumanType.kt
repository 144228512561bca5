package village

/** The two villagers who sit on the bench, in the order the dog weighs them. */
enum class HumanType {
    /**
     * Reordering changes the dog's weighing order and the ordinals.
     */
    GRANDPA,
    GRANDMA
}
