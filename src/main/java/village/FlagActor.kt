/*
 * A landscape actor named flag. It draws a thin quad scaled by the view's pixel ratio, with its
 * pivot at the bottom centre so the quad stands up from its position.
 */
package village

import landscape.LandscapeView
import rs.lib.mp.pixi.Quad
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class FlagActor : LandscapeActor {
    constructor(view: LandscapeView) : super(
        view, createFlagGraphics(view)
    ) {
        setName("flag")
    }

    private companion object {
        private fun createFlagGraphics(view: LandscapeView): Quad {
            val flag =
                Quad()
            // At a pixel ratio of 2 the quad is 2 by 40, and its pivot sits at (1, 40).
            flag.width = 1 * view.pixelRatio
            flag.height = 20 * view.pixelRatio
            flag.color = 0xAF1900
            flag.pivotX = flag.width / 2f
            flag.pivotY = flag.height
            return flag
        }
    }
}
