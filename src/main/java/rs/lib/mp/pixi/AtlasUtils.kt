package rs.lib.mp.pixi

/** Looks up atlas regions. */
object AtlasUtils {
    /** The regions whose names start with [prefix], in name order. */
    @JvmStatic
    fun getTextures(atlas: UiAtlas, prefix: String): Array<PixiSubTexture> = atlas.getTextures(prefix)
}
