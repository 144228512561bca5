// Stand-in for the renderer's OpenGL ES context (no GL here): drawing goes to an Android Canvas,
// the window's or a frame buffer's, with the current matrix, colour and texture.
package gl

import android.graphics.Canvas

class GlContext(val id: Int) {
    /** The window canvas of the frame being drawn, or null between frames. */
    var windowCanvas: Canvas? = null

    /** The frame buffer bound for drawing, or null for the window. */
    var boundFrameBuffer: FrameBuffer? = null

    /** Set by Shader.setUniformMatrix: 2D affine, 9 floats row by row. */
    var matrix: FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    /** Set by Shader.setUniform("col", ...): r, g, b, a in 0..1. */
    var color: FloatArray = floatArrayOf(1f, 1f, 1f, 1f)

    /** Set by GlTextures.bind; 0 or -1 for none. */
    var texture: Int = -1

    fun makeCurrent() {
        current = this
    }

    /** Where drawing goes now. */
    fun target(): Canvas? = boundFrameBuffer?.canvas ?: windowCanvas

    companion object {
        /** GL_FLOAT. */
        const val floatType = 0x1406

        @JvmStatic
        var current: GlContext? = null
    }
}
