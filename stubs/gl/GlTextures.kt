// Stand-in for GL texture objects: a handle per Bitmap, bound for the next MeshBuffer.draw.
package gl

import android.graphics.Bitmap

object GlTextures {
    private var nextId = 1
    private val bitmaps = HashMap<Int, Bitmap>()

    /** Uploads the bitmap and returns its handle. */
    @JvmStatic
    fun create(bitmap: Bitmap): Int {
        val id = nextId++
        bitmaps[id] = bitmap
        return id
    }

    @JvmStatic
    fun update(id: Int, bitmap: Bitmap) {
        bitmaps[id] = bitmap
    }

    @JvmStatic
    fun delete(id: Int) {
        bitmaps.remove(id)
    }

    @JvmStatic
    fun exists(id: Int): Boolean = bitmaps.containsKey(id)

    @JvmStatic
    fun bitmap(id: Int): Bitmap? = bitmaps[id]

    @JvmStatic
    fun bind(id: Int) {
        GlContext.current?.texture = id
    }
}
