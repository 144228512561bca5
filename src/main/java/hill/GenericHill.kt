package hill

import scene.LandscapeBase

/**
 * One hill of a hills strip, the clip named by its path, raised by its height: its clip stands
 * that many pixels above the strip's baseline. isHeightFixed marks a height set by the strip.
 */
open class GenericHill(path: String, private var height: Float) : LandscapeBase(path) {
    var isHeightFixed = false

    fun applyHeight(value: Float) {
        height = value
        // The clip is raised by moving it up. For example, a height of 40 gives y = -40. With no
        // clip yet, only the height is stored.
        mc?.y = -height
    }

    override fun attach() {
        // Reapplies the stored height now that the clip exists.
        applyHeight(height)
    }
}
