package icons

import location.Weather
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.PixiSubTexture
import rs.lib.mp.pixi.Sprite
import kotlin.math.max

/**
 * The sky icon of a weather, followed by its precipitation icon if any. The textures are the
 * atlas's weather icons in name order: clear, clear at night, partly cloudy, partly cloudy at
 * night, cloudy, overcast, rain, snow, thunderstorm.
 */
class WeatherIconsView(private val textures: Array<PixiSubTexture>) : DisplayObjectContainer() {
    var width = 0f
        private set
    var height = 0f
        private set
    private val skyIcon = Sprite(null)
    private val precipitationIcon = Sprite(null)

    init {
        addChild(skyIcon)
        addChild(precipitationIcon)
    }

    fun showWeather(weather: Weather, isNight: Boolean) {
        // An unknown sky code shows the clear icon.
        var skyIndex = SKY_ICONS[weather.sky] ?: 0
        // Each night icon follows its day icon: clear 0 to 1, partly cloudy 2 to 3. Cloudy and
        // overcast have no night icon.
        if (isNight && skyIndex <= 2) skyIndex++
        skyIcon.textureFrame = frame(skyIndex)
        val precipitationIndex = PRECIPITATION_ICONS[weather.precipitation]
        // Hidden when there is no precipitation or the code is unknown.
        precipitationIcon.isVisible = precipitationIndex != null
        // Size is recomputed on every call from the sky icon.
        width = skyIcon.width
        height = skyIcon.height
        if (precipitationIndex != null) {
            precipitationIcon.textureFrame = frame(precipitationIndex)
            // Placed right of the sky icon after a 4 px gap. For example, a 32 wide sky icon and a
            // 24 wide rain icon give x = 36 and a total width of 60.
            precipitationIcon.x = skyIcon.width + GAP
            width += GAP + precipitationIcon.width
            height = max(height, precipitationIcon.height)
        }
    }

    /**
     * The index is clamped to the last texture. An empty array gives a null frame.
     */
    private fun frame(index: Int) = textures.getOrNull(index.coerceAtMost(textures.size - 1))?.createFrame()

    private companion object {
        const val GAP = 4f
        val SKY_ICONS = mapOf("clear" to 0, "partlyCloudy" to 2, "cloudy" to 4, "overcast" to 5)
        val PRECIPITATION_ICONS = mapOf("rain" to 6, "snow" to 7, "thunderstorm" to 8)
    }
}
