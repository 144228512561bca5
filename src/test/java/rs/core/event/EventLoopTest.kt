/*
 * Checks how EventLoop treats listeners that are added and removed around a fire, and that an
 * Event's completion hook runs after dispatch.
 */
package rs.core.event

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class EventLoopTest {
    private val log = mutableListOf<String>()

    private fun onValue(value: String) {
        log.add("bound $value")
    }

    @Test
    fun listenersFollowTheRulesOfAddingAndRemoving() {
        val loop = EventLoop<String>()
        val late = { v: String -> log.add("late $v"); Unit }
        loop.once { v: String -> log.add("once $v") }
        loop.addListener { v: String -> log.add("first $v"); loop.remove(late) }
        loop.add(late)
        loop.subscribe(this::onValue)
        loop.fire("a")
        loop.unsubscribe(this::onValue)
        loop.post("b")
        // During "a" the once listener runs and drops out, the first listener removes late before
        // late's turn, and the bound method logs. Unsubscribing with a new reference to onValue
        // still removes it, so "b" reaches only the first listener, with no looper step needed.
        assertEquals(listOf("once a", "first a", "bound a", "first b"), log)
    }

    @Test
    fun anEventIsMarkedCompleteAfterItsDispatch() {
        var completedDuringDispatch = true
        val event = object : Event("test") {
            var completed = false
            override fun doDispatchComplete() {
                completed = true
            }
        }
        val loop = EventLoop<Event>()
        loop.addListener { _: Event -> completedDuringDispatch = event.completed }
        loop.dispatch(event)
        // The listener samples the flag in the middle of dispatch, so false shows that
        // doDispatchComplete runs only after the listener has returned.
        assertEquals(false, completedDuringDispatch)
        assertTrue(event.completed)
    }
}
