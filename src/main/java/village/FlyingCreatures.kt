package village

import scene.LandscapeBase

/** The village's flying creatures (the bird flock's layer): spriteStore shows or hides them together. */
class FlyingCreatures(private val flock: LandscapeBase) {
    inner class SpriteStore {
        fun setVisible(visible: Boolean) {
            // Hides or shows the flock's whole layer, every bird at once.
            flock.content.isVisible = visible
        }
    }

    val spriteStore = SpriteStore()
}
