package location

import app.locale.LocalizedStrings
import domain.DefaultDomain
import rs.core.event.Event
import rs.core.event.EventLoop
import rs.core.json.JsonDownloadTask

/**
 * Loads a location's current weather from the weather server through the app's JSON download.
 * Each change of the load's status is sent to onStatusChange.
 */
class WeatherLoader(private val locationManager: LocationManager, val name: String) {
    val onStatusChange = EventLoop<Event>()
    private var task: JsonDownloadTask? = null
    private var status: Status? = null
    private var weather: Weather? = null
    private var cancelled = false

    /**
     * A new load replaces the one running; onLoaded is called when it has finished, with or
     * without the weather.
     */
    fun load(id: String, onLoaded: () -> Unit) {
        // The field is cleared before cancelling, so a finish signal raised by cancel fails the
        // check below and is ignored.
        task?.let {
            task = null
            it.cancel()
        }
        // A new load starts uncancelled, whatever happened to the last one.
        cancelled = false
        weather = null
        val task = JsonDownloadTask(DefaultDomain.serverUrl(SERVER_NAME) + "/current/" + id + ".json")
        this.task = task
        setStatus(Status(LocalizedStrings.getString("Loading") + "..."))
        task.onFinishSignal.add { _ ->
            if (this.task === task) {
                this.task = null
                if (task.isSuccess) {
                    weather = Weather(task.getJsonObject())
                    // The current location moves only on success, after the weather is stored.
                    locationManager.currentLocation = id
                    // A null status means the load finished without error.
                    setStatus(null)
                } else {
                    setStatus(Status(task.error?.message ?: LocalizedStrings.getString("Update error")))
                }
                onLoaded()
            }
        }
        task.start()
    }

    fun result(): Weather? {
        return weather
    }

    fun currentStatus(): Status? {
        return status
    }

    fun isLoading(): Boolean {
        return task != null
    }

    fun isCancelled(): Boolean {
        return cancelled
    }

    /**
     * Stops the running load; its status stays, marked cancelled.
     */
    fun cancel() {
        val task = task ?: return
        // Cleared first for the same reason as in load; the status text is left as it was.
        this.task = null
        cancelled = true
        task.cancel()
        // The event is sent so listeners can read isCancelled.
        onStatusChange.dispatch(Event(EVENT_STATUS))
    }

    fun dispose() {
        // Cancelling first lets the last status event reach the listeners before they are removed.
        cancel()
        onStatusChange.removeAll()
    }

    private fun setStatus(status: Status?) {
        this.status = status
        onStatusChange.dispatch(Event(EVENT_STATUS))
    }

    class Status(private val text: String) {
        fun message(): String {
            return text
        }
    }

    companion object {
        const val SERVER_NAME = "weather"
        private const val EVENT_STATUS = "status"
    }
}
