package geom

/**
 * A colour with alpha, each channel 0..1 (above 1 brightens when used as a multiplier).
 */
class ColorTransform(@JvmField val r: Float, @JvmField val g: Float, @JvmField val b: Float, @JvmField val a: Float) {
    /**
     * Filled once at construction. values() hands out this array, so writes to it do not change r,
     * g, b or a.
     */
    private val values = floatArrayOf(r, g, b, a)

    /** r, g, b, a. */
    fun values(): FloatArray = values

    /** The colour as 0xAARRGGBB. */
    fun toArgb(): Int {
        // Clamped to 0..1, then rounded to 0..255. For example, 0.5 gives 127.5 + 0.5, which is
        // 128.
        fun c(v: Float) = (v.coerceIn(0f, 1f) * 255f + 0.5f).toInt()
        // Alpha goes in the top byte, then red, green and blue.
        return (c(a) shl 24) or (c(r) shl 16) or (c(g) shl 8) or c(b)
    }

    override fun toString(): String = "ColorTransform(r=$r, g=$g, b=$b, a=$a)"

    constructor(rgb: math.Rgb, a: Float) : this(rgb.r, rgb.g, rgb.b, a)
}
