/*
 * Fires dayChangeEvent when the epoch-day number of a Moment's time changes. It checks on every
 * moment change and, while the moment is live, on a timer set to just past the next day boundary.
 */
package app.localtime

import rs.core.event.EventListener
import rs.core.event.EventLoop

class DayChangeWatcher(
	private val moment: Moment,
	) {
	/**
	 * Holds the day count from toDays, not a millisecond value.
	 */
	private var lastDayStart: Long = 0
	@JvmField
	var dayChangeEvent: EventLoop<Any?> = EventLoop()

	private val momentListener = object : EventListener<Any?> {
		override fun onEvent(o: Any?) {
			o as Moment
			checkDayChange()
		}
	}

	private val timerListener = object : EventListener<Any?> {
		override fun onEvent(o: Any?) {
			o as Timer
			checkDayChange()
		}
	}

	private val timer = Timer(1000)

	init {
		this.moment.changeEvent.addListener(this.momentListener)
		this.timer.tickEvent.addListener(this.timerListener)
		this.checkDayChange()
	}

	private fun msUntilNextDay(l_date: Long): Long {
		// The result is one second past the next epoch-aligned day start. For example, one hour
		// into a day gives 86400000 + 1000 - 3600000 = 82801000 ms.
		val l_nextDay = TimeUtils.startOfDay(l_date) + 86400000L + 1000
		return l_nextDay - l_date
	}

	private fun scheduleTick(l_date: Long) {
		this.timer.stop()

		// A non-live moment leaves the timer stopped, so only moment changes trigger checks.
		if (!this.moment.isLive())
			return

		val ms = msUntilNextDay(l_date)
		this.timer.setDelay(ms)
		this.timer.start()
	}

	private fun checkDayChange() {
		val l_date = this.moment.getTime()
		this.scheduleTick(l_date)

		val dayStart = TimeUtils.toDays(l_date) // already truncated
		if (this.lastDayStart == dayStart)
			return

		this.lastDayStart = dayStart
		this.dayChangeEvent.fire(null)
	}

	fun dispose() {
		this.moment.changeEvent.removeListener(this.momentListener)
		this.timer.tickEvent.removeListener(this.timerListener)
		this.timer.stop()
	}
}
