package util

import geom.Easing
import kotlin.math.PI
import kotlin.math.sin

/** Time curves for lights and glows. */
object MathUtil {
    /** A glow that swells [rate] times a minute between 1 - [depth] and 1, at [t] seconds. */
    fun pulse(t: Float, rate: Float, depth: Float): Float {
        val wave = 0.5f + 0.5f * sin(2f * PI.toFloat() * t * rate / 60f)
        return 1f - depth + depth * wave
    }

    /** A candle's unsteady light at [t] seconds: near 1, dipping by up to [depth], [rate] dips a second. */
    fun flicker(t: Float, rate: Float, depth: Float): Float {
        val noise = 0.5f + 0.5f * sin(t * rate * 1.3f) * sin(t * rate * 0.7f + 1f)
        return 1f - depth * noise
    }

    /** 0 by day (sun 6 degrees up or more), 1 at night (6 degrees down or more), smooth between. */
    fun nightFactor(sunElevation: Float): Float = Easing.smoothStep(6f, -6f, sunElevation)
}
