package rs.lib.mp.pixi

import android.opengl.GLES20
import geom.Vector2
import gl.GlContext
import gl.MeshBuffer

/**
 * Renders a straight segment as a quad made of two triangles. doInit loads the shader and the
 * index buffer. doRender, which does nothing until GL is initialized, rebuilds the corners from
 * start, end and thickness on every frame. Changes, including in-place edits of start or end,
 * therefore show on the next render.
 */
class SegmentShape : Shape() {
    /**
     * Four corners, two floats each, in the order a, b, c, d set by updateVertices.
     */
    private val vertices = FloatArray(8)
    /**
     * Triangles a-b-c and c-d-a.
     */
    private val indices = shortArrayOf(0, 1, 2, 2, 3, 0)
    private val buffer = MeshBuffer()
    /**
     * The JVM setter name is changed so it does not clash with setStart below.
     */
    @set:JvmName("assignStart")
    var start = Vector2()
    @set:JvmName("assignEnd")
    var end = Vector2()
    @set:JvmName("assignThickness")
    var thickness: Float = 1f

    init {
        color = 0x317eba
        buffer.attributes.add(Pair(2, GlContext.floatType))
    }

    /**
     * u is the unit segment direction turned 90 degrees and scaled by thickness, so the quad is
     * 2 * thickness wide whatever the length: from (0,0) to (10,0) with thickness 2, u is (0,-2).
     */
    private fun updateVertices() {
        val v = (end - start).normalized()
        val u = Vector2(v.values[1], -v.values[0])
        u *= thickness

        // corners
        val a = start - u
        // For (0,0) to (10,0) with thickness 2: a = (0,2), b = (0,-2), c = (10,-2), d = (10,2).
        vertices[0] = a.values[0]
        vertices[1] = a.values[1]
        val b = start + u
        vertices[2] = b.values[0]
        vertices[3] = b.values[1]
        val c = end + u
        vertices[4] = c.values[0]
        vertices[5] = c.values[1]
        val d = end - u
        vertices[6] = d.values[0]
        vertices[7] = d.values[1]
    }

    override fun doDispose() {
        if (isGlInitialized) buffer.release()
        super.doDispose()
    }

    override fun doInit() {
        shader = renderer.shaderManager.load(renderer, "shaders/simple.glsl")
        updateVertices()
        buffer.setIndices(indices)
    }

    override fun doRender(transform: FloatArray) {
        if (!isGlInitialized) return
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix(0, transform, 1)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        val ct = requestColorTransform()
        // Entries 4 to 6 of the color transform give the RGB; alpha is the object's own.
        shader.setUniform("col", floatArrayOf(ct[4], ct[5], ct[6], alpha), 1)
        updateVertices()
        buffer.draw(vertices, null, 4)
    }


    fun setStart(value: Vector2) {
        start = value
    }

    fun setEnd(value: Vector2) {
        end = value
    }

    fun setThickness(value: Float) {
        thickness = value
    }
}
