/*
 * Drives one dragonfly visit: it enters off a random side at a random pond depth, makes 5 to 10
 * darts to random points with a hover after each, then flies off and leaves.
 */
package dragonfly

import critter.CreatureScript
import kotlin.random.Random

/** The dragonfly comes in, darts fast between points over the pond with still hovers, and flies off. */
class DragonflyScript : CreatureScript() {
    private var dartsLeft = 0

    private val dragonfly: Dragonfly get() = actor as Dragonfly

    override fun begin() {
        val z = dragonfly.swarm.randomZ()
        val side = if (Random.nextBoolean()) 1 else 2
        dragonfly.worldX = dragonfly.offscreenX(side, z)
        dragonfly.worldY = -60f
        dragonfly.worldZ = z
        dragonfly.playLoop("fly")
        dartsLeft = 5 + Random.nextInt(6)
        dart()
    }

    private fun dart() {
        // Post-decrement tests the old count: a start of 5 gives darts at 5, 4, 3, 2 and 1, and
        // the exit at 0.
        if (dartsLeft-- <= 0) {
            moveTo(dragonfly.offscreenX(if (Random.nextBoolean()) 1 else 2, dragonfly.worldZ), -150f, dragonfly.worldZ, 400f) {
                finish()
                dragonfly.leave()
            }
            return
        }
        // Heights run from -80 to -20, and each hover lasts 500 to 1999 ms.
        moveTo(dragonfly.swarm.randomX(), -20f - Random.nextFloat() * 60f, dragonfly.swarm.randomZ(), 250f) {
            wait(500L + Random.nextLong(1500L)) { dart() }
        }
    }
}
