/*
 * Delivers named events to listeners registered per type and never back to the event's own sender.
 * Sticky events are stored and replayed to each listener added later for their type. Delayed
 * events wait in a list until AppContext.thread posts them back through dispatch. Cancelling marks
 * pending events and drops them from both lists, so a delayed post that still holds one skips
 * delivery.
 */
package arena

import app.AppContext

class EventBus {
    /**
     * LinkedHashMap keeps types in insertion order, and each list keeps listeners in the order
     * added, which is the order they receive events.
     */
    private val listeners: MutableMap<String, ArrayList<Listener>> = LinkedHashMap()
    private val stickyEvents = ArrayList<Event>()
    private val delayedEvents = ArrayList<Event>()

    /**
     * Marking comes before removal so that delayed callbacks already posted, which hold the same
     * Event objects, see isCancelled and deliver nothing.
     */
    fun cancelEvents(type: String) {
        for (evt in delayedEvents) {
            if(evt.type == type) evt.isCancelled = true
        }

        for (evt in stickyEvents) {
            if(evt.type == type) evt.isCancelled = true
        }

        delayedEvents.removeAll { it.type == type }
        stickyEvents.removeAll { it.type == type }
    }

    fun clearStickyEvents() {
        stickyEvents.clear()
    }

    fun removeStickyEvents(type: String) {
        stickyEvents.removeAll { it.type == type }
    }

    /**
     * True only if either list holds an uncancelled event of this type.
     */
    fun hasPendingEvent(type: String): Boolean {
        var hadEvents = false
        if (!stickyEvents.isEmpty()) {
            for (evt in stickyEvents) {
                if (evt.type == type && !evt.isCancelled) {
                    hadEvents = true
                    break
                }
            }
        }
        if (!delayedEvents.isEmpty()) {
            for (evt in delayedEvents) {
                if (evt.type == type && !evt.isCancelled) {
                    hadEvents = true
                    break
                }
            }
        }
        return hadEvents
    }



    /**
     * A positive delay queues the event and redispatches it with delay 0 after that many
     * milliseconds; checkNotNull throws if there is no thread. A zero or negative delay delivers
     * at once.
     */
    fun dispatch(event: Event, delay: Int = 0) {
        if (delay > 0) {
            delayedEvents.add(event)
            checkNotNull(AppContext.thread).postDelayed( { dispatch(event) }, delay.toLong())
        } else {
            if( !event.isCancelled ) {
                // Stored before delivery, so listeners added later get it from addListener until
                // it is removed or cancelled.
                if (event.isSticky) {
                    stickyEvents.add(event)
                }
                // Iterates a copy so listeners may add or remove listeners while handling the
                // event.
                listeners[event.type]?.toList()?.forEach {
                    if( it != event.sender ) { it.onEvent(event) }
                }
            }

            // Drops a delayed event's entry once it fires; this does nothing for immediate events.
            delayedEvents.remove(event)
        }
    }

    fun removeListenerFromAll(listener: Listener) {
        for (listAny in listeners.entries) {
            listAny.value.remove(listener)
        }

        // Removes types left with no listeners.
        listeners.entries.removeAll { it.value.isEmpty() }
    }

    fun removeListener(type: String, listener: Listener) {
        val list = listeners[type]
        list?.remove(listener)

        listeners.entries.removeAll { it.value.isEmpty() }
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun addListener(type: String, listener: Listener) {
        val list = listeners.getOrPut(type) { ArrayList<Listener>() }
        // Registering the same listener twice for one type throws IllegalStateException.
        check(!list.contains(listener))
        list.add(listener)

        notifyStickyListeners(type, listener)
    }

    private fun notifyStickyListeners(type: String, listener: Listener) {
        // Over a copy, so the listener may dispatch or remove sticky events from onEvent.
        for (evt in stickyEvents.toList()) {
            if (evt.type == type && !evt.isCancelled && evt.sender != listener) {
                listener.onEvent(evt)
            }
        }
    }

    /** A sticky or delayed event of [type] is pending: the state it tells of holds. */
    fun has(type: String): Boolean = hasPendingEvent(type)

    /** Sends [event] now, as the scripts that post events call it. */
    fun post(event: Event) = dispatch(event)

    interface Listener {
        fun onEvent(event: Any?)
    }

    /**
     * isCancelled is mutable so cancelEvents can stop pending delivery of an event already queued.
     */
    open class Event(
        val type: String,
        val sender: ScriptArenaActor?,
        val delay: Int = 0,
        val isSticky: Boolean = false,
        var isCancelled: Boolean = false,
        val bubbles: Boolean = false
    )

    /** cancelEvents under the short name. */
    fun cancel(type: String) = cancelEvents(type)
}
