/*
 * Draws each segment between consecutive points as its own quad: the segment's direction, turned
 * perpendicular and scaled to half the thickness, offsets both ends to four corners, drawn as two
 * triangles. An empty colours array falls back to the object's colour offsets.
 */
package rs.lib.mp.pixi

import geom.ColorTransform
import geom.Vector2
import gl.MeshBuffer

/** Connected line segments through points; segment i takes colour i (the last one repeats). */
class Polyline : Shape() {
    private var points: Array<Vector2> = emptyArray()
    private var colors: Array<ColorTransform> = emptyArray()
    var thickness: Float = 2f
    private val buffer = MeshBuffer()

    fun setPoints(points: Array<Vector2>) {
        this.points = points
    }

    fun setColors(colors: Array<ColorTransform>) {
        this.colors = colors
    }

    fun clear() {
        points = emptyArray()
        colors = emptyArray()
    }

    override fun doInit() {
        shader = renderer.shaderManager.load(renderer, "shaders/simple.glsl")
        buffer.setIndices(shortArrayOf(0, 1, 2, 2, 3, 0))
    }

    override fun doRender(transform: FloatArray) {
        val shader = requireShader()
        shader.use()
        shader.setUniformMatrix(0, transform, 1)
        val ct = requestColorTransform()
        // n points give n - 1 segments, so zero or one point draws nothing.
        for (i in 0 until points.size - 1) {
            val a = points[i]
            val b = points[i + 1]
            val v = b.minus(a)
            // A zero-length segment has no direction to normalize, so it is skipped.
            if (v.length() == 0f) continue
            val u = v.normalized().perpendicular().times(thickness / 2f)
            // With 3 colours, segment 5 takes index min(5, 2) = 2; with none, index -1 gives null
            // and the fallback.
            val c = colors.getOrNull(minOf(i, colors.size - 1))
            val rgba = c?.values() ?: floatArrayOf(ct[4], ct[5], ct[6], 1f)
            shader.setUniform("col", floatArrayOf(rgba[0], rgba[1], rgba[2], rgba[3] * alpha), 1)
            val p0 = a.minus(u)
            val p1 = a.plus(u)
            val p2 = b.plus(u)
            val p3 = b.minus(u)
            buffer.draw(floatArrayOf(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y), null, 4)
        }
    }

    override fun doDispose() {
        buffer.release()
        super.doDispose()
    }
}
