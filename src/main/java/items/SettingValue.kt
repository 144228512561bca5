package items

import rs.core.event.EventListener
import rs.core.event.EventLoop

/**
 * The value of a setting item; its listeners get each new value.
 */
class SettingValue<T : Any>(private var current: T) {
    private val onChange = EventLoop<Any>()

    fun get(): T {
        return current
    }

    fun set(value: T) {
        // An equal value (by equals) dispatches nothing, so setting the current value again fires
        // no listener.
        if (current == value) return
        current = value
        onChange.dispatch(value)
    }

    fun addListener(listener: EventListener<Any>) {
        onChange.add(listener)
    }

    fun removeListener(listener: EventListener<Any>) {
        onChange.remove(listener)
    }
}
