/*
 * Draws a filled disc. doInit loads the shader once and builds the triangle-fan indices once. Each
 * doRender recomputes the rim vertices from the current radius and draws them through the same
 * buffer, so a new radius shows on the next frame without another init.
 */
package rs.lib.mp.pixi

import gl.MeshBuffer
import kotlin.math.cos
import kotlin.math.sin

/** A disc of the given radius filled with the object's colour, centred on its position. */
class CircleShape : Shape() {
    private var radius = 10f
    private val buffer = MeshBuffer()

    fun setRadius(radius: Float) {
        this.radius = radius
    }

    fun getRadius(): Float = radius

    override fun doInit() {
        shader = renderer.shaderManager.load(renderer, "shaders/simple.glsl")
        // a fan of SEGMENTS triangles around the centre (vertex 0)
        buffer.setIndices(ShortArray(SEGMENTS * 3) { i ->
            when (i % 3) {
                0 -> 0
                // For the last triangle (i / 3 = 23), the next index is 24 % 24 + 1 = 1, which
                // closes the fan back onto the first rim vertex.
                1 -> (i / 3 + 1).toShort()
                else -> ((i / 3 + 1) % SEGMENTS + 1).toShort()
            }.toShort()
        })
    }

    override fun doRender(transform: FloatArray) {
        useColorShader(transform)
        // Vertex 0 stays at (0, 0), the centre, because the array starts zeroed. Rim vertex i + 1
        // sits i/24 of a full turn round.
        val v = FloatArray((SEGMENTS + 1) * 2)
        for (i in 0 until SEGMENTS) {
            val a = 2.0 * Math.PI * i / SEGMENTS
            v[(i + 1) * 2] = (cos(a) * radius).toFloat()
            v[(i + 1) * 2 + 1] = (sin(a) * radius).toFloat()
        }
        buffer.draw(v, null, 4)
    }

    override fun doDispose() {
        buffer.release()
        super.doDispose()
    }

    private companion object {
        const val SEGMENTS = 24
    }
}
