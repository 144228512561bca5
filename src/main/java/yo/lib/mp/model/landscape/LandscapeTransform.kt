package yo.lib.mp.model.landscape

import geom.Vector2

/**
 * How a landscape's view is placed: its scale and the point it is panned to.
 */
class LandscapeTransform {
    var scale = 1f
    private var panValue = Vector2()
    /**
     * Read-only from outside; it is replaced only through setPan().
     */
    val pan: Vector2
        get() = panValue

    fun setPan(value: Vector2) {
        panValue = Vector2(value)
    }
}
