/*
 * Draws a small half-transparent shape as a landscape actor named debugDestination. The shape is
 * built in the companion, because it has to exist before the superclass constructor runs.
 */
package village

import scene.ArenaBaseComponent
import rs.lib.mp.pixi.Graphics
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class DebugDestinationActor(landscape: ArenaBaseComponent) :
    LandscapeActor(landscape.requireLandscape().view, createDebugShape()) {

    init {
        setName("debugDestination")
    }

    private companion object {
        private fun createDebugShape(): Graphics {
            val shape =
                Graphics()
            shape.setColor(0x4E8C)
            shape.setAlpha(0.5f)
            shape.setSize(5f)
            return shape
        }
    }
}
