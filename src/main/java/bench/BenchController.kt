package bench

import landscape.LandscapeView
import rs.lib.mp.gl.actor.Actor

/**
 * The bench by the house (at nav node 34): grandpa's seat is its left half and grandma's its right
 * half, so the two can sit on it together; anyone else sits in the middle.
 */
class BenchController(val view: LandscapeView) {
    /** World x of [actor]'s seat from the bench's nav point. */
    fun seatOffset(actor: Actor): Float = when (actor.name) {
        "grandpa" -> -SEAT_HALF
        "grandma" -> SEAT_HALF
        else -> 0f
    }

    companion object {
        /**
         * Grandpa sits 35 units left of the nav point and grandma 35 right, so their seats are 70
         * apart.
         */
        const val SEAT_HALF = 35f
    }
}
