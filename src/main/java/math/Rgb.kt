package math

/** A colour's red, green and blue, each 0..1 (above 1 brightens when used as a multiplier). */
class Rgb(val r: Float, val g: Float, val b: Float) {
    constructor(v: Float) : this(v, v, v)

    private val values = floatArrayOf(r, g, b)

    /**
     * Returns the same array each call, not a copy.
     */
    fun values(): FloatArray = values
}
