/*
 * Positions the cancel button with its top at the page centre and a half-width progress bar just
 * below it.
 */
package app.weather.screen

import kotlin.math.floor

internal class WeatherDetailPage(screen: Screen) : BaseScreen(screen) {
    override fun layoutChildren() {
        val screen = requireStage()
        // 8 dp, the gap under the button and also the bar's height.
        val dim = 8 * screen.uiTheme().dpScale()
        val button = cancelButton()
        val centerX = width / 2f
        val centerY = height / 2f
        button.x = floor(centerX - button.width / 2f)
        button.y = floor(centerY)
        val progressBar = progressBar()
        progressBar.x = width / 4f
        progressBar.y = centerY + (button.height + dim)
        progressBar.setSize(width / 2f, dim)
    }
}
