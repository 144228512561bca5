package color

/** A colour transform of [brightness] (-1 black, 0 as is, 1 white). */
fun colorTransform(brightness: Float): FloatArray = ColorTransforms.createColorTransform(brightness)
