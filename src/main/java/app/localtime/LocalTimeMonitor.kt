/*
 * Tracks which of a list of hour-of-day events is active for a Moment's real hour, and fires
 * changed whenever the active index moves. Moment changes, setEvents and timer ticks all go
 * through refreshState. refreshState finds the index and, while the moment is live, sets the timer
 * to the next event's hour, wrapping past midnight.
 */
package app.localtime

import rs.core.event.EventLoop
import rs.core.severe

class LocalTimeMonitor(initialMoment: Moment? = null) {
	/**
	 * Orders by realHour ascending, which findIndex and computeNextDelay depend on.
	 */
	class EventTimeComparator : Comparator<LocalTimeMonitorEvent> {
		override fun compare(o1: LocalTimeMonitorEvent, o2: LocalTimeMonitorEvent): Int {
			return compareValues(o1.realHour, o2.realHour)
		}
	}

	/**
	 * Stays -1 until the first refreshState that has a moment and events; getCurrentEvent returns
	 * null until then.
	 */
	private var currentIndex: Int = -1
	/**
	 * Kept between findIndex calls so that each walk starts from the last position found.
	 */
	private var searchIndex: Int = 0
	private var monitorName: String? = null
	@JvmField
	var changed: EventLoop<LocalTimeMonitorEvent> = EventLoop()
	private val tickTimer = Timer(1000);
	private var moment: Moment? = null
	private var events: List<LocalTimeMonitorEvent> = mutableListOf()

	init {
		if (initialMoment != null) {
			this.moment = initialMoment
			initialMoment.changeEvent.addListener(this::onMomentChange)
		}
		tickTimer.tickEvent.addListener(this::tick)
		scheduleLiveTick()
	}

	private fun computeNextDelay(): Long {
		val m = this.moment ?: throw IllegalStateException("Required value was null.")
		val l_date = m.getRealHour()
		// Wraps to event 0 after the last event; with currentIndex at -1 it also picks 0. The
		// events list must be non-empty here.
		val nextIndex = (this.currentIndex + 1) % this.events.size
		val ev = events[nextIndex]
		var delayH = ev.realHour - l_date
		// A next event earlier in the day lies tomorrow: at hour 20 with the next event at 6,
		// delayH is -14 + 24 = 10, which is 36000000 ms.
		if (delayH < 0F)
			delayH += 24F

		val delay: Long = (delayH * 60F * 60F * 1000F).toLong()
		if (delay < 0) {
			severe("LocalTimeMonitor.scheduleLiveTick, delay < 0, set to 1 second, name=" + this.monitorName)
			return 0
		}

		return delay
	}

	/**
	 * Returns the last event whose realHour is at or before the current real hour. For example,
	 * events at 6, 12 and 18 give index 1 at hour 14 and index 2 at hour 3. Each step in either
	 * direction counts against a 1000-step limit.
	 */
	private fun findIndex() : Int {
		val l_date = this.moment!!.getRealHour()
		var size = this.events.size
		var safetyLimit = 1000
		while (true) {
			val current = this.events[this.searchIndex]
			if (l_date >= current.realHour) {
				if (this.searchIndex == size - 1)
					return this.searchIndex

				this.searchIndex++
				if (l_date < events[this.searchIndex].realHour)
					return --this.searchIndex
				if (--safetyLimit == 0) {
					severe("Infinite loop in LocalTimeMonitor")
					return 0
				}
				continue
			}
			if (this.searchIndex == 0)
			// date before start of the day, assume last event
				return --size
			this.searchIndex--
			if (--safetyLimit == 0) {
				severe("Infinite loop in LocalTimeMonitor")
				return 0
			}
		}
	}

	private fun onMomentChange(m: Moment) {
		this.refreshState()
		// refreshState schedules only when the moment is live, so this call also stops the timer
		// once the moment stops being live.
		this.scheduleLiveTick()
	}

	private fun tick(t: Timer) {
		this.refreshState()
	}

	private fun scheduleLiveTick() {
		if (this.moment === null || !this.moment!!.isLive() || this.events.isEmpty()) {
			this.tickTimer.stop()
			return
		}

		val delay = this.computeNextDelay()

		tickTimer.setDelay(delay)
		tickTimer.start();
	}

	private fun refreshState() {
		if (this.moment === null || this.events.size == 0)
			return

		val index = this.findIndex()
		val previousIndex = this.currentIndex
		this.currentIndex = index;
		// Scheduled from the new index, so the timer waits for the event after the active one.
		if (this.moment!!.isLive()) {
			this.scheduleLiveTick()
		}

		if (previousIndex == index)
			return

		val currentEvent = this.events[this.currentIndex]
		// Listeners get a new event object built from the stored event's hour and state.
		val newEvent = LocalTimeMonitorEvent(currentEvent.realHour, currentEvent.state)
		this.changed.fire(newEvent)
	}

	fun dispose() {
		this.tickTimer.stop()
		this.tickTimer.tickEvent.removeListener(this::tick)
		this.moment?.changeEvent?.removeListener(this::onMomentChange)
	}

	fun getCurrentEvent(): LocalTimeMonitorEvent? {
		if (this.currentIndex == -1)
			return null

		// Covers an index left over from a longer list when setEvents ran without a moment.
		if (this.currentIndex > this.events.size - 1)
			return null

		return this.events[this.currentIndex]
	}

	fun getCurrentState(): String? {
		val currentEvent = this.getCurrentEvent() ?: return null

		return currentEvent.state
	}

	fun setEvents(events: MutableList<LocalTimeMonitorEvent>) {
		// sortedWith is stable, so events with equal hours keep their given order.
		this.events = events.sortedWith(EventTimeComparator());
		// The search starts again from the new list's first event.
		this.searchIndex = 0
		if (this.moment == null)
			return
		this.refreshState()
	}

	fun setMoment(newMoment: Moment?) {
		if (newMoment == null) {
			severe("LocalTimeMonitor.setMoment(), moment is undefined")
			return
		}
		if (this.moment === newMoment)
			return
		this.moment?.changeEvent?.removeListener(this::onMomentChange)
		this.moment = newMoment
		newMoment.changeEvent.addListener(this::onMomentChange)
		this.refreshState()
		this.scheduleLiveTick()
	}

}
