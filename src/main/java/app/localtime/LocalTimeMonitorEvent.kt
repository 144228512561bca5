/*
 * Holds one monitored event's hour of day and its state label for LocalTimeMonitor.
 */
package app.localtime

import rs.core.event.Event

class LocalTimeMonitorEvent(
	val realHour: Float,
	val state: String,
	) : Event("LocalTimeMonitorEvent") {

	companion object {

	}

	override fun toString(): String {
		return "realHour: $realHour, state=$state";
	}
}
