// Stand-in for a GL vertex/index buffer: draw() paints its triangles on the current Canvas, filled
// with the bound texture when texture coordinates are given, else with the current colour.
package gl

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

class MeshBuffer {
    /** (component count, GL type) per vertex attribute. */
    val attributes = ArrayList<Pair<Int, Int>>()
    private var indices: ShortArray = ShortArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setIndices(indices: ShortArray) {
        this.indices = indices
    }

    /** [uvs] are 0..1 texture coordinates, one pair per vertex; mode 4 is GL_TRIANGLES. */
    fun draw(vertices: FloatArray, uvs: FloatArray?, mode: Int) {
        val context = GlContext.current ?: return
        val canvas: Canvas = context.target() ?: return
        val m = context.matrix
        val matrix = Matrix()
        matrix.setValues(m)
        val c = context.color
        val bitmap = if (uvs != null) GlTextures.bitmap(context.texture) else null
        if (bitmap != null) {
            // a textured quad: the region its texture coordinates name, stretched over the vertices' bounds
            val xs = vertices.filterIndexed { i, _ -> i % 2 == 0 }
            val ys = vertices.filterIndexed { i, _ -> i % 2 == 1 }
            val dst = RectF(xs.min(), ys.min(), xs.max(), ys.max())
            val us = uvs!!.filterIndexed { i, _ -> i % 2 == 0 }
            val vs = uvs.filterIndexed { i, _ -> i % 2 == 1 }
            val src = android.graphics.Rect(
                (us.min() * bitmap.width).toInt(), (vs.min() * bitmap.height).toInt(),
                (us.max() * bitmap.width).toInt(), (vs.max() * bitmap.height).toInt()
            )
            canvas.save()
            canvas.concat(matrix)
            paint.alpha = (c[3].coerceIn(0f, 1f) * 255).toInt()
            canvas.drawBitmap(bitmap, src, dst, paint)
            canvas.restore()
            return
        }
        val path = Path()
        val order = if (indices.isNotEmpty()) indices.map { it.toInt() } else (0 until vertices.size / 2).toList()
        var i = 0
        while (i + 2 < order.size) {
            path.moveTo(vertices[order[i] * 2], vertices[order[i] * 2 + 1])
            path.lineTo(vertices[order[i + 1] * 2], vertices[order[i + 1] * 2 + 1])
            path.lineTo(vertices[order[i + 2] * 2], vertices[order[i + 2] * 2 + 1])
            path.close()
            i += 3
        }
        path.transform(matrix)
        paint.setARGB(
            (c[3].coerceIn(0f, 1f) * 255).toInt(), (c[0].coerceIn(0f, 1f) * 255).toInt(),
            (c[1].coerceIn(0f, 1f) * 255).toInt(), (c[2].coerceIn(0f, 1f) * 255).toInt()
        )
        canvas.drawPath(path, paint)
    }

    fun release() {
        indices = ShortArray(0)
    }
}
