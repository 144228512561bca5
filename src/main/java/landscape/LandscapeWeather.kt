package landscape

import location.Weather
import rs.core.event.Signal

/** The weather a landscape shows: the current observation; onChange fires when it is replaced. */
class LandscapeWeather {
    /** A precipitation kind as the weather server names it ("none", "rain", "snow" ...). */
    class Precipitation(val mode: String) {
        fun isRain(): Boolean = mode == "rain"
        fun isSnow(): Boolean = mode == "snow"
    }

    /** A temperature in °C (NaN when unknown). */
    class Temperature(val value: Float)

    class Current(weather: Weather) {
        val precipitation = Precipitation(weather.precipitation)
        val temperature: Float = weather.temperature.value()
        val sky: String = weather.sky
    }

    val temperature: Temperature get() = Temperature(current.temperature)

    var current = Current(Weather(null))
        private set
    val onChange = Signal()

    /** 15 °C or more (an unknown temperature is not warm). */
    fun isWarm(): Boolean = current.temperature >= 15f

    /** Rain or snow falls. */
    fun isWet(): Boolean = current.precipitation.mode != Weather.PRECIPITATION_NONE

    /** Nothing falls and the sky is not overcast. */
    fun isFair(): Boolean = !isWet() && current.sky != "overcast"

    fun isRaining(): Boolean = current.precipitation.isRain()

    fun setWeather(weather: Weather) {
        current = Current(weather)
        onChange.dispatch()
    }
}
