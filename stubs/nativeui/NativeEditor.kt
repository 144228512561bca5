// Stand-in for the device's native sky-mask editor (a device-side editor that can't be had). It
// takes the photo and answers, on the main thread, with a mask computed from it: sky where the
// pixels are bright and blue.
package nativeui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream

class NativeEditor {
    enum class Action { DONE, BACK }

    fun editSkyMask(landscapeId: String, photoJpg: ByteArray, mask: ImageBytes?, callback: (Action, ImageBytes?) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            val photo = BitmapFactory.decodeByteArray(photoJpg, 0, photoJpg.size)
            callback(Action.DONE, photo?.let { ImageBytes(encodePng(computeSkyMask(it))) })
        }
    }

    private fun computeSkyMask(photo: Bitmap): Bitmap {
        val width = photo.width
        val height = photo.height
        val pixels = IntArray(width * height)
        photo.getPixels(pixels, 0, width, 0, 0, width, height)
        for (i in pixels.indices) {
            val c = pixels[i]
            val r = c shr 16 and 0xff
            val g = c shr 8 and 0xff
            val b = c and 0xff
            pixels[i] = if (b > r && b >= g && r + g + b > 3 * 110) -0x1 else 0
        }
        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        mask.setPixels(pixels, 0, width, 0, 0, width, height)
        return mask
    }

    private fun encodePng(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }
}

/** Image file bytes; two are equal when their bytes are. */
class ImageBytes(val bytes: ByteArray) {
    override fun equals(other: Any?): Boolean = other is ImageBytes && bytes.contentEquals(other.bytes)

    override fun hashCode(): Int = bytes.contentHashCode()
}
