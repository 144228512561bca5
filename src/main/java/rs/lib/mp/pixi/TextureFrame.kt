package rs.lib.mp.pixi

/** A region of a texture, in pixels; the whole texture when no region is given. */
class TextureFrame(val texture: PixiTexture, region: Rectangle? = null) {
    /**
     * Taken at construction; a later resize of the texture does not change this region.
     */
    val region: Rectangle = region ?: Rectangle(0f, 0f, texture.width.toFloat(), texture.height.toFloat())

    val width: Float get() = region.width
    val height: Float get() = region.height
}
