package rs.core.event

/**
 * Receives the values of an EventLoop it is added to.
 */
interface EventListener<T> {
    /**
     * Called once for each value fired, in the loop's listener order.
     */
    fun onEvent(value: T)
}
