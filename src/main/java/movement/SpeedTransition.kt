package movement

/**
 * A change between two motions (run to walk ...): the speed past which it happens and the
 * animation played meanwhile.
 */
class SpeedTransition(val threshold: Float, val animationName: String)
