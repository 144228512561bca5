package app.localtime

import rs.core.event.EventLoop

/**
 * A point of local time in ms (wall clock time counted as UTC, like TimeUtils' local times). A
 * live moment (time 0, the unset value) follows the clock and sends changeEvent when the clock is
 * set through TimeUtils.setOverrideTime; a fixed moment keeps its time.
 */
class Moment(private val time: Long = 0L) {
	@JvmField
	val changeEvent = EventLoop<Moment>()

	init {
		if (isLive()) {
			// Only a live moment listens. This class never removes the listener, so the moment
			// stays attached to TimeUtils.timeChanged.
			TimeUtils.timeChanged.add { changeEvent.fire(this) }
		}
	}

	/**
	 * A fixed time of exactly 0 cannot exist, because 0 always means live.
	 */
	fun isLive(): Boolean = time == 0L

	fun getTime(): Long = if (isLive()) TimeUtils.getCurrentLocalTime() else time

	/** Hour of the day with its fraction, e.g. 6.5 at 06:30. */
	fun getRealHour(): Float = TimeUtils.getHourFraction(getTime())
}
