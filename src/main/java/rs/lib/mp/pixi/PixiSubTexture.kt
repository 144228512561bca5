package rs.lib.mp.pixi

/** A rectangle of a parent texture (an atlas region). */
class PixiSubTexture(val texture: PixiTexture, val region: Rectangle) {
    /**
     * Each call makes a new frame over the same texture and region.
     */
    fun createFrame(): TextureFrame = TextureFrame(texture, region)
}
