/*
 * Tracks the textures registered with one renderer and rebuilds them after their GL objects are
 * lost. registerTexture and unregisterTexture run on the renderer's thread. invalidateTextures
 * drops every texture's GL id, notifies invalidatedEvent listeners, then reruns the existing
 * loaders as one CompositeTask. load only starts a bitmap load task and registers nothing.
 */
package rs.lib.mp.pixi

import logging.ErrorLogger
import rs.core.event.EventLoop
import rs.core.log
import rs.core.task.CompositeTask

open class MpTextureManager(val renderer: PixiRenderer) {

    /**
     * Reset to 0 when a reload starts; nothing here increases it.
     */
    var reloadCount: Int = 0

    var reloadTask: CompositeTask? = null
        private set

    @JvmField
    val invalidatedEvent = EventLoop<PixiRenderer>()

    val textures = ArrayList<PixiTexture>()

    open fun onDispose() {

    }

    operator fun contains(texture: PixiTexture) = textures.contains(texture)

    /**
     * Drops references only; no GL texture is deleted.
     */
    open fun clear() {
        textures.clear()
        reloadTask = null
    }

    private fun releaseTexture(texture: PixiTexture) {
        // -1 means there is no GL object, as after invalidateTextures, so there is nothing to
        // delete.
        if (texture.textureId == -1) return
        texture.deleteGlTexture()
    }

    fun load(path: String, width: Int, height: Int = 0): MpBitmapTextureLoadTask {
        return load(renderer, path, width, height)
    }

    fun load(renderer: PixiRenderer, path: String, width: Int, height: Int = 0): MpBitmapTextureLoadTask {
        val task = TextureTaskFactory.createLoadTask(renderer, path)
        task.width = width
        task.height = height
        task.start()
        return task
    }

    fun invalidateTextures() {
        if (DebugFlags.enabled) log("RELOAD TEXTURES, TextureManager.invalidateTextures(), textures.size()=${textures.size}, name=${renderer.name}")
        reloadCount = 0
        val reloadTask = CompositeTask()
        reloadTask.name = "TextureManager.ReloadTask"
        this.reloadTask = reloadTask
        for (texture in textures) {
            texture.textureId = -1
            // Textures without a loader lose their id but are not reloaded.
            val loader = texture.loader ?: continue
            reloadTask.add(loader.createTask(), true)
        }

        // Listeners run before any reload task starts.
        invalidatedEvent.dispatch(null)
        reloadTask.start()
    }

    fun registerTexture(texture: PixiTexture) {
        if (renderer.isDisposed) {
            ErrorLogger.report(IllegalStateException("PixiRenderer is already disposed, skipped"))
            return
        }
        renderer.threadController.assertThread()
        if (DebugFlags.enabled) log("registerTexture(), name=${texture.name}, renderer.name=${renderer.name}")
        // Duplicates throw, so each texture is listed at most once.
        if (textures.contains(texture))
            throw RuntimeException("Texture is already registered")
        textures.add(texture)

    }

    fun unregisterTexture(texture: PixiTexture) {
        renderer.threadController.assertThread()
        if (texture.isBound) {
            // GL resources are released later, on the renderer's thread
            renderer.post { releaseTexture(texture) }
        } else {
            if (DebugFlags.enabled) log("Unregister texture, texture was not bind, name=${texture.name}, skipped, name=${renderer.name}")
        }
        // Removal is immediate even when GL deletion is deferred.
        textures.remove(texture)
    }

}
