package timing

import kotlin.random.Random

/**
 * The upper bound of nextLong is exclusive, so pauses run from 2000 to 9999 ms.
 */
object Delays {
    /** A pause of 2 to 10 seconds, in milliseconds. */
    fun randomDelay(): Long = Random.nextLong(2000L, 10000L)
}
