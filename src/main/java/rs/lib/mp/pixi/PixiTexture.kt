package rs.lib.mp.pixi

import android.graphics.Bitmap
import gl.GlTextures
import rs.core.task.Task

/**
 * A texture registered with a texture manager. Its pixels (a Bitmap) are uploaded on first use;
 * textureId is the GL handle, -1 while none exists. A texture with a loader can be loaded again
 * after its GL textures were invalidated.
 */
class PixiTexture(
    val name: String,
    val manager: MpTextureManager,
    width: Int,
    height: Int,
    val components: Int = 4,
    val options: Int = 0,
    val filter: Int = 0,
) {
    /** Makes the task that loads this texture's pixels again. */
    fun interface Loader {
        fun createTask(): Task
    }

    /**
     * Follows the bitmap whenever a non-null one is set, so it may differ from the size given to
     * the constructor.
     */
    var width: Int = width
        private set
    var height: Int = height
        private set

    var textureId: Int = -1

    var loader: Loader? = null

    var bitmap: Bitmap? = null
        set(value) {
            field = value
            if (value != null) {
                width = value.width
                height = value.height
                // A texture already uploaded takes the new pixels in place; an unbound one gets
                // them on the next getHandle.
                if (textureId != -1) GlTextures.update(textureId, value)
            }
        }

    var isDisposed = false
        private set

    val isBound: Boolean get() = textureId != -1

    init {
        // Registered in init, so every texture is in its manager from construction, before it has
        // any pixels.
        manager.registerTexture(this)
    }

    /** The GL handle, uploading the pixels first if needed; -1 while there are none. */
    fun getHandle(): Int {
        if (textureId == -1) {
            // Without pixels it stays unbound and returns -1, so callers draw without the texture.
            val b = bitmap ?: return -1
            textureId = GlTextures.create(b)
        }
        return textureId
    }

    fun resize(width: Int, height: Int) {
        if (width == this.width && height == this.height) return
        this.width = width
        this.height = height
        val b = bitmap
        if (b != null && (b.width != width || b.height != height)) {
            // coerceAtLeast(1) because createBitmap rejects a zero size; the setter then takes the
            // bitmap's size, so resize(0, 10) leaves 1x10.
            bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        }
    }

    /** The bitmap that rendering into this texture draws on, made at the given size if needed. */
    fun requireRenderBitmap(width: Int, height: Int): Bitmap {
        val b = bitmap
        if (b != null && b.width == width && b.height == height) return b
        val created = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Goes through the setter, so width and height follow and a bound texture is updated;
        // getHandle uploads an unbound one.
        bitmap = created
        getHandle()
        return created
    }

    fun deleteGlTexture() {
        if (textureId != -1) GlTextures.delete(textureId)
        // Reset even when no texture existed, so the next getHandle uploads the bitmap again.
        textureId = -1
    }

    fun dispose() {
        if (isDisposed) return
        isDisposed = true
        if (manager.contains(this)) manager.unregisterTexture(this)
        // A null bitmap leaves width, height and textureId as they were; only a non-null bitmap
        // updates them.
        bitmap = null
    }

    override fun toString(): String = "PixiTexture, name=$name, ${width}x$height, id=$textureId"
}
