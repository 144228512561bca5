package parts

import scene.LandscapeBase

/**
 * The plants in front of everything (burdocks): the art [R], drawn at [alpha], its plants between
 * [minHeight] and [maxHeight] high and [spacing] apart; shown or hidden by the landscape's settings.
 */
class Foreground(name: String) : LandscapeBase(name) {
    @JvmField
    var R: String? = null
    var alpha = 1f
        private set
    var spacing = 0f
        private set
    var minHeight = 0f
        private set
    var maxHeight = 0f
        private set

    fun q2(alpha: Float) {
        this.alpha = alpha
        getContent().alpha = alpha
    }

    fun t2(spacing: Float) {
        this.spacing = spacing
    }

    fun r2(height: Float) {
        minHeight = height
    }

    fun s2(height: Float) {
        maxHeight = height
    }

    /** Shows or hides the foreground. */
    fun W0(visible: Boolean) {
        getContent().isVisible = visible
    }
}
