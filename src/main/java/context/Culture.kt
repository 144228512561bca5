package context

/** The culture a landscape is shown in: it picks skins (the door) and which folk characters appear. */
enum class Culture {
    /**
     * The controller starts at WEST, not at the first value.
     */
    RUSSIA,
    WEST
}
