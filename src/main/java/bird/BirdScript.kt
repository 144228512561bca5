package bird

import critter.CreatureScript
import kotlin.random.Random

/** The bird flies down to the yard, hops and pecks at a few places, then flies off and leaves. */
class BirdScript : CreatureScript() {
    private val bird: Bird get() = actor as Bird

    override fun begin() {
        val b = bird
        b.playLoop("fly")
        moveTo(b.flock.randomX(), 0f, b.worldZ, 250f) { peck(2 + Random.nextInt(4)) }
    }

    private fun peck(left: Int) {
        val b = bird
        if (left == 0) {
            b.playLoop("fly")
            moveTo(b.offscreenX(if (Random.nextBoolean()) 1 else 2, b.worldZ), -450f, b.worldZ, 280f) {
                finish()
                b.leave()
            }
            return
        }
        b.playLoop("peck")
        wait(1500L + Random.nextLong(2500L)) {
            b.playLoop("hop")
            moveTo(b.worldX + (Random.nextFloat() - 0.5f) * 80f, 0f, b.worldZ, 50f) { peck(left - 1) }
        }
    }
}
