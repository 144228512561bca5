package landscape

import geom.Vector2
import rs.lib.mp.pixi.DisplayObjectContainer
import yo.lib.mp.model.landscape.LandscapeTransform

/**
 * The display node a landscape is drawn in, with the camera that projects its world; its content
 * is as wide as the renderer.
 */
class LandscapeView(val context: LandscapeContext) : DisplayObjectContainer() {
    var landscape: Landscape? = null

    val camera = Projector()

    val contentWidth: Float get() = context.renderer.width
    val contentHeight: Float get() = context.renderer.height

    init {
        name = "landscapeView"
        context.view = this
        context.renderer.onResize.add { layout() }
        layout()
    }

    /** Keeps the camera centred on the view, with the horizon at 40% of its height. */
    fun layout() {
        camera.centerX = contentWidth / 2f
        camera.horizonY = contentHeight * 0.4f
    }

    /** Screen pixels per density-independent pixel; the host sets it from the display. */
    var pixelRatio = 1f

    private val transform = LandscapeTransform()

    /** Zooms the view by the transform's scale and pans it so that the transform's pan point is at its origin. */
    fun setTransform(t: LandscapeTransform) {
        transform.scale = t.scale
        transform.setPan(t.pan)
        scale = t.scale
        setPosition(-t.pan.x * t.scale, -t.pan.y * t.scale)
    }

    /** The pan point of the view's transform. */
    fun getOffset(): Vector2 = transform.pan
}
