package animal.behavior

/**
 * An animal's body pose, ordered from standing to lying on the back; pose changes step through
 * this order.
 */
enum class Pose {
    /**
     * The declaration order is the stepping order, so reordering changes which poses lie between
     * two others.
     */
    STAND,
    SIT,
    LIE,
    LIE_ON_PAWS,
    LIE_SIDE,
    LIE_BACK
}
