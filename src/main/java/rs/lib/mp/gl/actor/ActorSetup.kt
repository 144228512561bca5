package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.DisplayObject

/** Prepares an arena's content node for its actors. */
object ActorSetup {
    /** Makes an actor node take touches. */
    @JvmStatic
    fun attach(content: DisplayObject) {
        // Any other display object is left as it is.
        if (content is ArenaActorNode) content.isInteractive = true
    }
}
