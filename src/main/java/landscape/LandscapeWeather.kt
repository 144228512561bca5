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

    class Current(weather: Weather) {
        val precipitation = Precipitation(weather.precipitation)
    }

    var current = Current(Weather(null))
        private set
    val onChange = Signal()

    fun setWeather(weather: Weather) {
        current = Current(weather)
        onChange.dispatch()
    }
}
