package geom

import kotlin.random.Random

/**
 * Direction codes: 0 none, 1 left, 2 right, 3 up (top), 4 down (bottom).
 */
object Direction {
    const val NONE = 0
    const val LEFT = 1
    const val RIGHT = 2
    const val UP = 3
    const val DOWN = 4
    /** The way a side-view actor faces by default. */
    const val FORWARD = RIGHT

    /** -1 for left, 1 for right, 0 otherwise. */
    @JvmStatic
    fun sign(direction: Int): Float = when (direction) {
        // Up, down, none and unknown codes all give 0.
        LEFT -> -1f
        RIGHT -> 1f
        else -> 0f
    }

    /**
     * Same as sign, as are the four functions that follow.
     */
    @JvmStatic
    fun xSign(direction: Int): Float = sign(direction)

    @JvmStatic
    fun toSign(direction: Int): Float = sign(direction)

    @JvmStatic
    fun dx(direction: Int): Float = sign(direction)

    @JvmStatic
    fun toFraction(direction: Int): Float = sign(direction)

    @JvmStatic
    fun offsetScaleOf(direction: Int): Float = sign(direction)

    /** Left or right at random. */
    @JvmStatic
    fun random(): Int = if (Random.nextBoolean()) LEFT else RIGHT

    @JvmStatic
    fun fromRandom(): Int = random()

    /** left <-> right, up <-> down; 0 stays 0. */
    @JvmStatic
    fun opposite(direction: Int): Int = when (direction) {
        // Unknown codes give NONE.
        LEFT -> RIGHT
        RIGHT -> LEFT
        UP -> DOWN
        DOWN -> UP
        else -> NONE
    }

    @JvmStatic
    fun flip(direction: Int): Int = opposite(direction)

    @JvmStatic
    fun reverse(direction: Int): Int = opposite(direction)

    /** The step through an ordered list: -1 for left/up, 1 for right/down. */
    @JvmStatic
    fun toOffset(direction: Int): Int = when (direction) {
        // Left and up step back in the list; right and down step forward.
        LEFT, UP -> -1
        RIGHT, DOWN -> 1
        else -> 0
    }

    /** 1-based index of a direction (1 left, 2 right, ...). */
    @JvmStatic
    fun toIndex(direction: Int): Int = direction

    /**
     * No range check: any int comes back unchanged.
     */
    @JvmStatic
    fun fromIndex(index: Int): Int = index

    /** Any side code to left or right: 0 and even codes give right, odd codes left. */
    @JvmStatic
    fun normalize(direction: Int): Int = if (direction % 2 == 1) LEFT else RIGHT

    /** The leg a start-walking animation leads with. */
    @JvmStatic
    fun startLeg(): Int = LEFT

    /** The side a world-x offset points to. */
    @JvmStatic
    fun toDirection(dx: Float): Int = if (dx < 0f) LEFT else RIGHT

    /**
     * Zero gives NONE here, while toDirection gives RIGHT for a zero offset.
     */
    @JvmStatic
    fun fromSignX(sign: Float): Int = if (sign < 0f) LEFT else if (sign > 0f) RIGHT else NONE

    /**
     * A negative y sign means up.
     */
    @JvmStatic
    fun fromSignY(sign: Float): Int = if (sign < 0f) UP else if (sign > 0f) DOWN else NONE

    /** Side faced for an angle in degrees: left for angles pointing to negative x. */
    @JvmStatic
    fun fromAngle(degrees: Float): Int = if (kotlin.math.cos(Math.toRadians(degrees.toDouble())) < 0.0) LEFT else RIGHT

    /**
     * Up, down and unknown codes become NONE.
     */
    @JvmStatic
    fun directionOf(side: Int): Int = if (side == LEFT || side == RIGHT) side else NONE

    @JvmStatic
    fun toSide(direction: Int): Int = directionOf(direction)

    /**
     * Only up and down count as a level change.
     */
    @JvmStatic
    fun isLevelChange(direction: Int): Boolean = direction == UP || direction == DOWN

    @JvmStatic
    fun nameOf(direction: Int): String = when (direction) {
        LEFT -> "left"
        RIGHT -> "right"
        UP -> "up"
        DOWN -> "down"
        else -> "none"
    }

    /**
     * For example, describe(3) is "3 (up)".
     */
    @JvmStatic
    fun describe(direction: Int): String = "$direction (${nameOf(direction)})"
}
