package rs.lib.mp.pixi

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import fileio.BinaryFileLoader
import rs.core.RsError
import java.io.IOException

/**
 * Loads an image file into a texture registered with the renderer's texture manager; the texture
 * keeps this task's maker as its loader, so it is loaded again after a GL context loss. A width
 * or height above 0 scales the image to it.
 */
class MpBitmapTextureLoadTask(
    val renderer: PixiRenderer,
    val path: String,
    private val reloadInto: PixiTexture? = null,
) : TextureResource() {
    var width: Int = 0
    var height: Int = 0

    init {
        name = "MpBitmapTextureLoadTask, path=$path"
    }

    override fun doStart() {
        val bytes = try {
            BinaryFileLoader.read(path)
        } catch (e: IOException) {
            // The task ends in error and no texture is set.
            errorFinish(RsError("fileNotFound", e, "Texture not loaded: $path"))
            return
        }
        var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // decodeByteArray returns null for bytes it cannot decode.
        if (bitmap == null) {
            errorFinish(RsError("decode", "Texture not decoded: $path"))
            return
        }
        if (width > 0 || height > 0) {
            // When only one side is given, the other keeps the image's own size. Width 64 on a
            // 100x50 image gives 64x50.
            val w = if (width > 0) width else bitmap.width
            val h = if (height > 0) height else bitmap.height
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true)
        }
        // On reload, the same texture object is filled again, so its holders keep a valid
        // reference.
        val texture = reloadInto ?: PixiTexture(path, renderer.textureManager, bitmap.width, bitmap.height)
        texture.bitmap = bitmap
        // -1 means there is no GL texture. An existing one is deleted before the new bitmap takes
        // over.
        if (texture.textureId != -1) texture.deleteGlTexture()
        // Copied now, so the loader repeats this target size even if width and height change
        // later.
        val w = width
        val h = height
        texture.loader = PixiTexture.Loader {
            MpBitmapTextureLoadTask(renderer, path, texture).also {
                it.width = w
                it.height = h
            }
        }
        this.texture = texture
        done()
    }
}
