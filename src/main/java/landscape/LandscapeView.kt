package landscape

import rs.lib.mp.pixi.DisplayObjectContainer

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
}
