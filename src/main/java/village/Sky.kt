/*
 * Fills the view with one sky-coloured quad, sized to the landscape view's content size on attach
 * and again on every renderer resize.
 */
package village

import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Quad
import scene.LandscapeBase

/** The sky behind the village: a plain sky-coloured rectangle over the whole view. */
class Sky : LandscapeBase("sky") {
    private val quad = Quad()

    override fun createContent(): DisplayObject = quad.apply {
        name = "sky"
        color = SKY_COLOR
    }

    override fun doAfterAttach() {
        renderer.onResize.addListener(::onRendererResize)
        // Sizes the quad at once instead of waiting for the next resize.
        onRendererResize(renderer)
    }

    override fun doDetach() {
        renderer.onResize.removeListener(::onRendererResize)
    }

    private fun onRendererResize(renderer: PixiRenderer) {
        quad.width = landscapeView.contentWidth
        quad.height = landscapeView.contentHeight
    }

    companion object {
        const val SKY_COLOR = 0x9FD3F5
    }
}
