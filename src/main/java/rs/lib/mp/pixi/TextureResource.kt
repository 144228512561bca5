package rs.lib.mp.pixi

import rs.core.task.Task

/** A task that makes a texture; [texture] is set once it has finished well. */
abstract class TextureResource : Task() {
    /**
     * Null until the task has finished well.
     */
    var texture: PixiTexture? = null
}
