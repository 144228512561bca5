/*
 * Reverses the given list in place using the JDK's Collections.reverse.
 */
package T0

import java.util.Collections

abstract class z_2 : y_2() {
    companion object {
        @JvmStatic
        fun reverse(list: List<*>) {
            Collections.reverse(list)
        }
    }
}
