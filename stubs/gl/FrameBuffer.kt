// Stand-in for a GL frame buffer: while bound, drawing goes to a Canvas on the attached texture's
// bitmap, so content rendered into a texture can be shown by a sprite.
package gl

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.PixiTexture

class FrameBuffer(val renderer: PixiRenderer, var width: Int, var height: Int) {
    var canvas: Canvas? = null
        private set
    private var bitmap: Bitmap? = null
    private var previous: FrameBuffer? = null
    private var created = false

    fun create() {
        created = true
        bind()
    }

    fun bind() {
        val context = GlContext.current ?: return
        if (context.boundFrameBuffer !== this) previous = context.boundFrameBuffer
        context.boundFrameBuffer = this
    }

    fun unbind() {
        val context = GlContext.current ?: return
        if (context.boundFrameBuffer === this) context.boundFrameBuffer = previous
        previous = null
    }

    fun resize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /** Drawing goes to the texture's bitmap; [clear] erases it first. */
    fun attachTexture(index: Int, texture: PixiTexture, clear: Boolean) {
        val target = texture.requireRenderBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1))
        if (clear) target.eraseColor(Color.TRANSPARENT)
        bitmap = target
        canvas = Canvas(target)
    }

    fun checkStatus(where: String) {
        check(created) { "$where: frame buffer not created" }
    }

    fun release() {
        unbind()
        canvas = null
        bitmap = null
        created = false
    }
}
