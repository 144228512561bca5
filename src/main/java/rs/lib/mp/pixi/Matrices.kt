/*
 * Builds, multiplies, inverts and applies 2D affine matrices. multiply(m, n) applies n first, then
 * m, and the bottom row stays 0, 0, 1.
 */
package rs.lib.mp.pixi

import geom.Vector2

/** 2D affine transforms as 9 floats, row by row: (a, b, tx, c, d, ty, 0, 0, 1). */
object Matrices {
    @JvmStatic
    fun identity(): FloatArray = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    @JvmStatic
    fun multiply(m: FloatArray, n: FloatArray): FloatArray = floatArrayOf(
        m[0] * n[0] + m[1] * n[3], m[0] * n[1] + m[1] * n[4], m[0] * n[2] + m[1] * n[5] + m[2],
        m[3] * n[0] + m[4] * n[3], m[3] * n[1] + m[4] * n[4], m[3] * n[2] + m[4] * n[5] + m[5],
        0f, 0f, 1f,
    )

    @JvmStatic
    fun invert(m: FloatArray): FloatArray {
        val det = m[0] * m[4] - m[1] * m[3]
        // A singular matrix (det 0, e.g. scale 0) gives the identity instead of dividing by zero.
        if (det == 0f) return identity()
        val a = m[4] / det
        val b = -m[1] / det
        val c = -m[3] / det
        val d = m[0] / det
        // The new translation is minus the inverted linear part applied to (tx, ty), so translate
        // (5, 3) inverts to (-5, -3).
        return floatArrayOf(a, b, -(a * m[2] + b * m[5]), c, d, -(c * m[2] + d * m[5]), 0f, 0f, 1f)
    }

    @JvmStatic
    fun apply(m: FloatArray, p: Vector2): Vector2 {
        val x = p.values[0]
        val y = p.values[1]
        return Vector2(m[0] * x + m[1] * y + m[2], m[3] * x + m[4] * y + m[5])
    }
}
