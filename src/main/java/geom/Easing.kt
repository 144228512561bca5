package geom

import kotlin.math.exp
import kotlin.math.max

/** Easing curves; ranges are given as (x, from, to). */
object Easing {
    /** Where x sits between from and to, clamped to 0..1. */
    @JvmStatic
    fun progress(x: Float, from: Float, to: Float): Float {
        // A range of zero width is a step: 0 below from, 1 at or above it. This also keeps from
        // dividing by zero.
        if (from == to) return if (x < from) 0f else 1f
        // For example, progress(5, 0, 10) is 0.5. A reversed range also works: progress(2, 10, 0)
        // is 0.8.
        return ((x - from) / (to - from)).coerceIn(0f, 1f)
    }

    /** The Hermite smoothstep of x between the two edges (GLSL order: edge0, edge1, x). */
    @JvmStatic
    fun smoothStep(edge0: Float, edge1: Float, x: Float): Float {
        val t = progress(x, edge0, edge1)
        // 3t² - 2t³. For example, t = 0.5 gives 0.5, and t = 0.25 gives 0.15625.
        return t * t * (3f - 2f * t)
    }

    /** Smoothstep of x between from and to. */
    @JvmStatic
    fun ease(x: Float, from: Float, to: Float): Float = smoothStep(from, to, x)

    /** Samples the eased curve at x between from and to. */
    @JvmStatic
    fun sample(x: Float, from: Float, to: Float): Float = ease(x, from, to)

    /**
     * The area under a speed that goes linearly from a (time, speed) to b (time, speed): the
     * distance covered between the two times.
     */
    @JvmStatic
    fun integrate(a: Vector2, b: Vector2): Float = (b.values[0] - a.values[0]) * (a.values[1] + b.values[1]) / 2f

    /**
     * Same as integrate, the trapezoid area. For example, from (0, 2) to (4, 6) it gives 4 * (2 +
     * 6) / 2 = 16.
     */
    @JvmStatic
    fun interpolate(a: Vector2, b: Vector2): Float = integrate(a, b)

    /** 1 up to [start], then falls off by a factor of e every [width]. */
    @JvmStatic
    fun falloff(x: Float, start: Float, width: Float): Float = exp(-max(x - start, 0f) / width)
}
