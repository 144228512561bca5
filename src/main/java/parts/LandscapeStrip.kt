package parts

/** A strip of art repeated across the landscape's width (the forest line), from [distance] to [farDistance]. */
class LandscapeStrip(name: String, distance: Float, val farDistance: Float) : LandscapeObject(name, distance) {
    /** The strip is tiled to fill the whole width. */
    @JvmField
    var isTiled = false
}
