package text

/** A font and its size in pixels. */
class TextStyle(val font: String, val size: Int)
