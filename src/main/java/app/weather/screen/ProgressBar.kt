package app.weather.screen

import rs.lib.mp.pixi.Quad

/**
 * The bar of a screen that waits for a load.
 */
class ProgressBar : Quad() {
    fun setSize(width: Float, height: Float) {
        // Both sides are set together, as the page lays the bar out.
        this.width = width
        this.height = height
    }
}
