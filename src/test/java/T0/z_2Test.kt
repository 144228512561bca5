/*
 * Checks that z_2.reverse turns [1, 2, 3] into [3, 2, 1] within the same list.
 */
package T0

import org.junit.Assert.assertEquals
import org.junit.Test

class z_2Test {
    @Test
    fun reversesTheListInPlace() {
        val list = mutableListOf(1, 2, 3)
        z_2.reverse(list)
        assertEquals(listOf(3, 2, 1), list)
    }
}
