package format

import app.locale.LocalizedStrings
import location.Weather
import kotlin.math.roundToInt

object WeatherFormatter {
    /**
     * The temperature and the sky and precipitation, e.g. "+7°, Overcast, Rain"; in Fahrenheit when
     * fahrenheit is set, each part on its own line when multiline is set.
     */
    fun format(weather: Weather, fahrenheit: Boolean, multiline: Boolean): String {
        val parts = ArrayList<String>()
        // NaN means the temperature is unknown, and its part is left out.
        val celsius = weather.temperature.value()
        if (!celsius.isNaN()) {
            // Fahrenheit is C * 9 / 5 + 32. For example, 7 °C gives 44.6, which rounds to 45.
            val degrees = (if (fahrenheit) celsius * 9f / 5f + 32f else celsius).roundToInt()
            // Only values above zero get a "+". Zero prints as "0°" and negatives keep their minus
            // sign, e.g. "-3°".
            parts.add((if (degrees > 0) "+" else "") + degrees + "°")
        }
        // An unknown sky code is passed as it is as the string key.
        parts.add(LocalizedStrings.getString(SKY_NAMES[weather.sky] ?: weather.sky))
        // With no precipitation the text has only the temperature and the sky.
        if (weather.precipitation != Weather.PRECIPITATION_NONE) {
            parts.add(LocalizedStrings.getString(PRECIPITATION_NAMES[weather.precipitation] ?: weather.precipitation))
        }
        return parts.joinToString(if (multiline) "\n" else ", ")
    }

    private val SKY_NAMES = mapOf(
        "clear" to "Clear",
        "partlyCloudy" to "Partly cloudy",
        "cloudy" to "Cloudy",
        "overcast" to "Overcast"
    )

    private val PRECIPITATION_NAMES = mapOf(
        "rain" to "Rain",
        "snow" to "Snow",
        "thunderstorm" to "Thunderstorm"
    )
}
