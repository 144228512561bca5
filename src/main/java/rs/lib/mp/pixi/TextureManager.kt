package rs.lib.mp.pixi

/** The renderer's texture manager. */
class TextureManager(renderer: PixiRenderer) : MpTextureManager(renderer) {
    /**
     * Starts loading the texture file and returns the task; [flags] are the GL texture options
     * (filtering, mipmaps), which the Canvas renderer does not use.
     */
    fun loadTexture(renderer: PixiRenderer, path: String, flags: Int): TextureResource {
        val task = TextureTaskFactory.createLoadTask(renderer, path)
        // Started here, so the caller only waits for its finish; flags is not passed to the task.
        task.start()
        return task
    }
}
