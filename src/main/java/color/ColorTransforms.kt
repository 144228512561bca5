package color

import geom.ColorTransform

/**
 * Helpers for the 8-float colour transforms of display objects: multipliers r, g, b, a at 0..3
 * and offsets r, g, b, a at 4..7.
 */
object ColorTransforms {
    /** Identity multipliers with [brightness] added to the r, g, b offsets (-1 gives black). */
    @JvmStatic
    fun create(brightness: Float): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, brightness, brightness, brightness, 0f)

    /**
     * Gives the same transform as create.
     */
    @JvmStatic
    fun createColorTransform(brightness: Float): FloatArray = create(brightness)

    /** A transform that paints towards [color] by its alpha (a shadow colour). */
    @JvmStatic
    fun createColorTransform(color: ColorTransform): FloatArray {
        // Alpha 1 paints the flat colour (multipliers 0) and alpha 0 leaves the object as it is.
        // With a = 0.25 it keeps 75% and adds a quarter of the colour.
        val k = 1f - color.a
        return floatArrayOf(k, k, k, 1f, color.r * color.a, color.g * color.a, color.b * color.a, 0f)
    }

    @JvmStatic
    fun createAlphaTransform(alpha: Float): FloatArray = floatArrayOf(1f, 1f, 1f, alpha, 0f, 0f, 0f, 0f)

    /**
     * copy and copyOf do the same; each returns a new array, and the argument is left alone.
     */
    @JvmStatic
    fun copy(ct: FloatArray): FloatArray = ct.copyOf()

    @JvmStatic
    fun copyOf(ct: FloatArray): FloatArray = ct.copyOf()

    /** A new transform: r, g, b multipliers and offsets scaled by the colour, alpha by its alpha. */
    @JvmStatic
    fun multiply(ct: FloatArray, color: ColorTransform): FloatArray {
        val c = color.values()
        val out = ct.copyOf()
        // The offsets scale by the same factor, so a brightness offset is tinted along with the
        // multiplier.
        for (i in 0..2) {
            out[i] *= c[i]
            out[i + 4] *= c[i]
        }
        // Only alpha's multiplier is scaled; its offset at 7 is kept.
        out[3] *= c[3]
        return out
    }

    /** Tints [ct] in place towards [color] by [strength] and returns it. */
    @JvmStatic
    fun tint(ct: FloatArray, color: ColorTransform): FloatArray = tint(ct, color.r, color.g, color.b, color.a)

    /** Tints [ct] in place towards the RGB colour [rgb] by [strength] and returns it. */
    @JvmStatic
    fun tint(ct: FloatArray, rgb: Int, strength: Float): FloatArray =
        tint(ct, ((rgb shr 16) and 0xFF) / 255f, ((rgb shr 8) and 0xFF) / 255f, (rgb and 0xFF) / 255f, strength)

    /**
     * Works in place, so every holder of the array sees the change.
     */
    private fun tint(ct: FloatArray, r: Float, g: Float, b: Float, strength: Float): FloatArray {
        val c = floatArrayOf(r, g, b)
        for (i in 0..2) {
            // Strength 0 leaves a channel as it is and 1 multiplies it by the colour. r = 0.5 at
            // strength 0.5 gives a factor of 0.75.
            val f = 1f + (c[i] - 1f) * strength
            ct[i] *= f
            ct[i + 4] *= f
        }
        return ct
    }

    /** A new transform between [a] (f = 1) and [b] (f = 0). */
    @JvmStatic
    fun mix(a: FloatArray, b: FloatArray, f: Float): FloatArray = FloatArray(8) { b[it] + (a[it] - b[it]) * f }
}
