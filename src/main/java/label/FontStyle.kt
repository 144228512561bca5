package label

/**
 * A text size of the UI theme, in pixels.
 */
class FontStyle(val size: Float)
