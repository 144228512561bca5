package dragonfly

import critter.CreatureScript
import kotlin.random.Random

/** The dragonfly comes in, darts fast between points over the pond with still hovers, and flies off. */
class DragonflyScript : CreatureScript() {
    private var dartsLeft = 0

    private val dragonfly: Dragonfly get() = actor as Dragonfly

    override fun begin() {
        val d = dragonfly
        val z = d.swarm.randomZ()
        val side = if (Random.nextBoolean()) 1 else 2
        d.worldX = d.offscreenX(side, z)
        d.worldY = -60f
        d.worldZ = z
        d.playLoop("fly")
        dartsLeft = 5 + Random.nextInt(6)
        dart()
    }

    private fun dart() {
        val d = dragonfly
        if (dartsLeft-- <= 0) {
            moveTo(d.offscreenX(if (Random.nextBoolean()) 1 else 2, d.worldZ), -150f, d.worldZ, 400f) {
                finish()
                d.leave()
            }
            return
        }
        moveTo(d.swarm.randomX(), -20f - Random.nextFloat() * 60f, d.swarm.randomZ(), 250f) {
            wait(500L + Random.nextLong(1500L)) { dart() }
        }
    }
}
