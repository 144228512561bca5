package parts

import scene.LandscapeBase

/**
 * The plants in front of everything (burdocks): the art [artPath], drawn at [alpha], its plants
 * between [minHeight] and [maxHeight] high and [spacing] apart; shown or hidden by the landscape's
 * settings.
 */
class Foreground(name: String) : LandscapeBase(name) {
    @JvmField
    var artPath: String? = null
    var alpha = 1f
        set(value) {
            // The setter pushes alpha to the content at once. The default of 1 is never pushed
            // unless alpha is set.
            field = value
            getContent().alpha = value
        }
    var spacing = 0f
    var minHeight = 0f
    var maxHeight = 0f

    /** Shows or hides the foreground. */
    fun setVisible(visible: Boolean) {
        getContent().isVisible = visible
    }
}
