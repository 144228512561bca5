package rs.lib.mp.pixi

import gl.MeshBuffer

/** A rectangle filled with the object's colour; the pivot is the point placed at (x, y). */
open class Quad : Shape() {
    var width = 0f
    var height = 0f
    var pivotX = 0f
    var pivotY = 0f
    private val buffer = MeshBuffer()

    override fun doInit() {
        shader = renderer.shaderManager.load(renderer, "shaders/simple.glsl")
        buffer.setIndices(shortArrayOf(0, 1, 2, 2, 3, 0))
    }

    override fun doRender(transform: FloatArray) {
        useColorShader(transform)
        // Subtracting the pivot puts the point (pivotX, pivotY) of the rectangle at the origin;
        // pivot 0, 0 puts the top-left corner there.
        val l = -pivotX
        val t = -pivotY
        buffer.draw(floatArrayOf(l, t, l + width, t, l + width, t + height, l, t + height), null, 4)
    }

    override fun doDispose() {
        buffer.release()
        super.doDispose()
    }
}
