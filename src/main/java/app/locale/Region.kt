package app.locale

/** The part of the world the app's locale belongs to; the village dresses its people for it. */
enum class Region {
    RUSSIA,
    WEST,
    OTHER
}
