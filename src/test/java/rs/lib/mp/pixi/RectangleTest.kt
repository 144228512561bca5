/*
 * Checks that Rectangle setters only mark it changed, and that dispatchChange, setBounds or
 * copyFrom then fire changeEvent once per batch, and not at all when every value stays the same.
 */
package rs.lib.mp.pixi

import org.junit.Assert.assertEquals
import org.junit.Test

class RectangleTest {
    @Test
    fun reportsEachBatchOfChangesOnce() {
        val rect = Rectangle(0f, 0f, 10f, 10f)
        var changes = 0
        rect.changeEvent.add { changes++ }

        rect.x = 5f
        rect.width = 20f
        rect.dispatchChange()
        assertEquals(1, changes)

        // nothing changed: no event
        rect.x = 5f
        rect.dispatchChange()
        assertEquals(1, changes)

        rect.setBounds(5f, 0f, 20f, 11f)
        assertEquals(2, changes)
        rect.copyFrom(Rectangle(rect))
        assertEquals(2, changes)
    }
}
