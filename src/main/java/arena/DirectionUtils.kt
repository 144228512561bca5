package arena

import geom.Direction
import kotlin.math.roundToInt

/**
 * Eight screen sectors of 45 degrees ("angle8"), counted from 0 = right through 2 = down (screen y
 * grows downwards), 4 = left and 6 = up.
 */
object DirectionUtils {
    @JvmStatic
    fun fromDegrees(degrees: Float): Int {
        // Rounds to the nearest sector and wraps: 100 degrees gives 2, -45 gives 7.
        return Math.floorMod((degrees / 45f).roundToInt(), 8)
    }

    @JvmStatic
    fun toAngle8(direction: Int): Int {
        // Any other direction, right included, maps to 0.
        return when (direction) {
            Direction.LEFT -> 4
            Direction.UP -> 6
            Direction.DOWN -> 2
            else -> 0
        }
    }

    @JvmStatic
    fun isDiagonal(angle8: Int): Boolean = angle8 % 2 == 1

    @JvmStatic
    fun isVertical(angle8: Int): Boolean = angle8 == 2 || angle8 == 6
}
