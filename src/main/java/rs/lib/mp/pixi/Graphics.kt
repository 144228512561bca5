package rs.lib.mp.pixi

/** A square marker of the given size, centred on its position. */
class Graphics : Quad() {
    fun setSize(size: Float) {
        width = size
        height = size
        // A pivot at half the size centres the square: size 20 puts the pivot at (10, 10).
        pivotX = size / 2f
        pivotY = size / 2f
    }
}
