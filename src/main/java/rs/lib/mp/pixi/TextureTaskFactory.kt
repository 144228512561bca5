package rs.lib.mp.pixi

/** Makes the tasks that load textures. */
object TextureTaskFactory {
    /**
     * JvmStatic lets Java callers call it on the class, without INSTANCE.
     */
    @JvmStatic
    fun createLoadTask(renderer: PixiRenderer, path: String): MpBitmapTextureLoadTask = MpBitmapTextureLoadTask(renderer, path)
}
