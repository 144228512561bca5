package util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/** Curves for light effects. */
object MathUtil {
    /** Swings between 1 - amplitude and 1, perMinute times a minute, starting at 1. */
    @JvmStatic
    fun pulse(seconds: Float, perMinute: Float, amplitude: Float): Float =
        1f - amplitude * (0.5f - 0.5f * cos(2.0 * PI * seconds * perMinute / 60.0).toFloat())

    /** Like pulse, but unsteady: two waves beat against each other, as a flame does. */
    @JvmStatic
    fun flicker(seconds: Float, perMinute: Float, amplitude: Float): Float {
        // The phase in radians: perMinute 30 at second 1 gives π.
        val a = 2.0 * PI * seconds * perMinute / 60.0
        // The 2.3 ratio keeps the two waves from lining up soon, so the dips vary. The result
        // stays in [1 - amplitude, 1].
        return 1f - amplitude * abs(sin(a) * sin(a * 2.3)).toFloat()
    }

    /** 0 by day (sun 6° or more above the horizon), 1 by night (6° or more below), linear between. */
    @JvmStatic
    fun nightFactor(sunElevation: Float): Float = ((6f - sunElevation) / 12f).coerceIn(0f, 1f)
}

/** value in [fromStart, fromEnd] mapped linearly onto [toStart, toEnd] and kept inside it. */
fun mapRange(value: Float, fromStart: Float, fromEnd: Float, toStart: Float, toEnd: Float): Float {
    // value 5 in [0, 10] onto [100, 200] gives 150. value 20 is clamped to 200.
    val t = ((value - fromStart) / (fromEnd - fromStart)).coerceIn(0f, 1f)
    return toStart + (toEnd - toStart) * t
}

/** How fast the landscape's time runs (1 normal); animations and fills scale their steps by it. */
object TimeScale {
    private var speed = 1f

    @JvmStatic
    fun speed(): Float = speed

    @JvmStatic
    fun setSpeed(value: Float) {
        speed = value
    }
}

/** Another actor's direction as the cat takes it: both use geom.Direction's values, so it is the same. */
object DirectionMapper {
    @JvmStatic
    fun map(direction: Int): Int = geom.Direction.normalize(direction)
}
