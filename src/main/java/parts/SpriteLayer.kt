package parts

/** The layer of the landscape a part's sprites are drawn in. */
enum class SpriteLayer {
    GROUND,
    WATER
}
