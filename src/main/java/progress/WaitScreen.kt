package progress

import location.Weather
import location.WeatherLoader
import rs.core.event.Event
import rs.core.event.EventLoop

/**
 * The weather a waiting screen shows: while enabled, it follows the loader and sends each change
 * of the weather to onChange. Without a loaded weather, the weather is empty (NaN temperature).
 */
class WaitScreen(private val loader: WeatherLoader, val name: String) {
    val onChange = EventLoop<Event>()
    var weather = Weather(null)
        private set
    private var enabled = false
    /**
     * Kept in a field so remove() gets the same object that add() got; a new lambda would not
     * match.
     */
    private val statusListener = { _: Event -> update() }

    fun setEnabled(enabled: Boolean) {
        // Repeated calls change nothing, so the listener is never added twice.
        if (this.enabled == enabled) return
        this.enabled = enabled
        if (enabled) {
            loader.onStatusChange.add(statusListener)
            // Takes the current weather at once instead of waiting for the next status change.
            update()
        } else {
            loader.onStatusChange.remove(statusListener)
        }
    }

    fun isNight(): Boolean {
        return weather.isNight
    }

    fun dispose() {
        setEnabled(false)
        onChange.removeAll()
    }

    private fun update() {
        val weather = loader.result() ?: Weather(null)
        // Only a different object counts as a change; the same result from the loader sends
        // nothing.
        if (weather === this.weather) return
        this.weather = weather
        onChange.dispatch(Event(name))
    }
}
