package stork

import critter.CreatureScript

/**
 * The stork flies across the sky with a baby in a bundle hanging from its beak ([withBaby]), or
 * without one.
 */
class StorkBabyScript(private val withBaby: Boolean) : CreatureScript() {
    override fun begin() {
        // The script finishes only when the crossing is done, so it lasts as long as the flight.
        crossScreen(-500f, 1600f, 200f, if (withBaby) "fly_baby" else "fly") { finish() }
    }
}
