package rs.lib.mp.pixi

import gl.MeshBuffer
import landscape.Projector

/**
 * The trail of an actor: the last [MAX_POINTS] ground positions it passed, projected to the
 * screen and drawn as a line in the object's colour inside [container]'s space.
 */
class Trace(val projector: Projector, val container: DisplayObjectContainer) : Shape() {
    private val points = ArrayList<Float>()
    private var lineWidth = 1f
    private val buffer = MeshBuffer()

    fun setLineWidth(width: Float) {
        lineWidth = width
    }

    /** Adds the world ground position (x, z) to the trail. */
    fun addPoint(worldX: Float, worldZ: Float) {
        // A position at depth 0 or less is not added; the trail keeps its earlier points.
        if (worldZ <= 0f) return
        points.add(projector.projectX(worldX, worldZ))
        // The trail lies on the ground, world y 0.
        points.add(projector.projectY(0f, worldZ))
        // Two floats a point, so the cap is 200 floats; the oldest x, y pair goes first.
        while (points.size > MAX_POINTS * 2) {
            points.removeAt(0)
            points.removeAt(0)
        }
    }

    fun clear() {
        points.clear()
    }

    override fun doInit() {
        shader = renderer.shaderManager.load(renderer, "shaders/simple.glsl")
        buffer.setIndices(shortArrayOf(0, 1, 2, 2, 3, 0))
    }

    override fun doRender(transform: FloatArray) {
        useColorShader(transform)
        val h = lineWidth / 2f
        // Neighbouring points are joined by a band lineWidth high, straight up and down rather
        // than turned to the segment.
        for (i in 0 until points.size / 2 - 1) {
            val x0 = points[i * 2]
            val y0 = points[i * 2 + 1]
            val x1 = points[i * 2 + 2]
            val y1 = points[i * 2 + 3]
            buffer.draw(floatArrayOf(x0, y0 - h, x1, y1 - h, x1, y1 + h, x0, y0 + h), null, 4)
        }
    }

    override fun doDispose() {
        buffer.release()
        super.doDispose()
    }

    companion object {
        const val MAX_POINTS = 100
    }
}
