package movement

/**
 * How a walk that must end on a whole step picks its step count: the last one past the
 * destination, or the one ending closest to it.
 */
enum class SpeedMode {
    /**
     * The step ending past the destination is taken even when an earlier step ends closer.
     */
    AFTER_DST,
    CLOSEST_TO_DST
}
