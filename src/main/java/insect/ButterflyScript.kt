package insect

import critter.CreatureScript
import kotlin.random.Random

/** It flutters from point to point over the meadow (fireflies slower), then flies off and leaves. */
class ButterflyScript : CreatureScript() {
    private var flightsLeft = 0

    private val butterfly: Butterfly get() = actor as Butterfly

    override fun begin() {
        // Between 4 and 8 flights.
        flightsLeft = 4 + Random.nextInt(5)
        butterfly.playLoop("fly_loop")
        flit()
    }

    private fun flit() {
        val speed = if (butterfly.kind == Butterfly.Kind.FIREFLY) 30f else 60f
        // Checks the count before decrementing it. A start of 4 flies four times, and the fifth
        // call leaves.
        if (flightsLeft-- <= 0) {
            val side = if (Random.nextBoolean()) 1 else 2
            // Leaves at twice the speed, toward y -200 at the same z.
            moveTo(butterfly.offscreenX(side, butterfly.worldZ), -200f, butterfly.worldZ, speed * 2f) {
                // The script finishes before the actor leaves.
                finish()
                butterfly.leave()
            }
            return
        }
        val y = -30f - Random.nextFloat() * 100f
        moveTo(butterfly.swarm.randomX(), y, butterfly.swarm.randomZ(), speed) {
            // Pauses 300 to 1499 ms between flights.
            wait(300L + Random.nextLong(1200L)) { flit() }
        }
    }
}
