package landscape

import geom.Vector2
import math.Vector3

/**
 * The landscape camera: a perspective projection of world points (x, y up, z depth) to the
 * screen. A point at depth [focalLength] is drawn 1:1; the ground (y 0) at infinite depth lies on
 * the horizon line [horizonY]; screen x [centerX] looks at world x [cameraX].
 */
class Projector(
    var centerX: Float = 0f,
    var horizonY: Float = 0f,
    var cameraX: Float = 0f,
    var cameraHeight: Float = 200f,
    var focalLength: Float = 1000f,
) {
    /**
     * With focal length 1000, depth 2000 gives 0.5; depth 0 gives infinity.
     */
    fun scaleAt(z: Float): Float = focalLength / z

    fun projectX(x: Float, z: Float): Float = centerX + (x - cameraX) * scaleAt(z)

    /**
     * Screen y grows downwards, so a smaller world y is drawn lower, e.g. the ground (y 0) at
     * depth 1000 with height 200 lies 200 px below the horizon.
     */
    fun projectY(y: Float, z: Float): Float = horizonY + (cameraHeight - y) * scaleAt(z)

    fun unprojectX(screenX: Float, z: Float): Float = cameraX + (screenX - centerX) / scaleAt(z)

    fun unprojectY(screenY: Float, z: Float): Float = cameraHeight - (screenY - horizonY) / scaleAt(z)

    /** Ground point (x, z) to the screen. */
    fun project(p: Vector2): Vector2 = Vector2(projectX(p.values[0], p.values[1]), projectY(0f, p.values[1]))

    /** Screen point to the ground point (x, z) under it. */
    fun unproject(screen: Vector2): Vector2 {
        val z = getDepthAtScreenY(screen.values[1])
        return Vector2(unprojectX(screen.values[0], z), z)
    }

    fun worldToScreen(p: Vector3): Vector2 = Vector2(projectX(p.data[0], p.data[2]), projectY(p.data[1], p.data[2]))

    fun screenToWorldX(screenX: Float, z: Float): Float = unprojectX(screenX, z)

    fun screenToWorldY(screenY: Float, z: Float): Float = unprojectY(screenY, z)

    /** The depth of the ground seen at a screen y below the horizon. */
    fun getDepthAtScreenY(screenY: Float): Float {
        val dy = screenY - horizonY
        // At or above the horizon line the ground is never reached, so the depth is infinite.
        if (dy <= 0f) return Float.POSITIVE_INFINITY
        // Height 200 and focal length 1000 at 100 px below the horizon give depth 2000.
        return cameraHeight * focalLength / dy
    }

    /** Screen point to the ground point (x, z) under it. */
    fun screenToWorld(screen: Vector2): Vector2 = unproject(screen)

    /** Depth of the nearest ground the scene shows, and the screen y of the ground line; kept for the scene. */
    var nearZ: Float = 0f
    var groundY: Float = 0f

    /** The camera's height above the ground, given as the (negative, y up) screen offset of the eye. */
    fun setCameraOffsetY(offsetY: Float) {
        // An offset of -200 gives a camera height of 200.
        cameraHeight = -offsetY
    }

    fun toScreenX(x: Float, z: Float): Float = projectX(x, z)

    fun toScreenY(y: Float, z: Float): Float = projectY(y, z)

    fun toWorldX(screenX: Float, z: Float): Float = unprojectX(screenX, z)

    fun toScale(z: Float): Float = scaleAt(z)
}
