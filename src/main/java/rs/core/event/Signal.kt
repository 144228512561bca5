package rs.core.event

/**
 * An EventLoop whose listeners only learn that something happened; it carries no value.
 */
open class Signal : EventLoop<Any?>() {
    /**
     * Fires null; the value carries nothing.
     */
    fun fire() {
        fire(null)
    }

    fun dispatch() {
        dispatch(null)
    }
}
