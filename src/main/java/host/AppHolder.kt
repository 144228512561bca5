package host

import rs.lib.mp.pixi.PixiTexture

/** The app's shared objects while it runs: its assets. */
class AppHolder private constructor() {
    private val assets = Assets()

    fun getAssets(): Assets = assets

    /** Assets the app loads once and the landscapes share. */
    class Assets {
        private val landscapeAssets = LandscapeAssets()

        fun getLandscapeAssets(): LandscapeAssets = landscapeAssets
    }

    /** Textures every landscape may draw with; the water texture is set when it is loaded. */
    class LandscapeAssets {
        private var water: PixiTexture? = null

        /**
         * Each call replaces the previous texture.
         */
        fun setWaterTexture(texture: PixiTexture) {
            water = texture
        }

        /**
         * Throws IllegalStateException until setWaterTexture has been called.
         */
        fun getWaterTexture(): PixiTexture = checkNotNull(water) { "Water texture not loaded" }
    }

    companion object {
        /**
         * The private constructor makes this the only instance.
         */
        private val instance = AppHolder()

        @JvmStatic
        fun getInstance(): AppHolder = instance
    }
}
