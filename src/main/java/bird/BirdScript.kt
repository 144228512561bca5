package bird

import critter.CreatureScript
import kotlin.random.Random

/** The bird flies down to the yard, hops and pecks at a few places, then flies off and leaves. */
class BirdScript : CreatureScript() {
    private val bird: Bird get() = actor as Bird

    override fun begin() {
        bird.playLoop("fly")
        // It lands at y 0 on a random x of the yard at its own depth, then pecks 2 to 5 times.
        moveTo(bird.flock.randomX(), 0f, bird.worldZ, 250f) { peck(2 + Random.nextInt(4)) }
    }

    private fun peck(left: Int) {
        if (left == 0) {
            bird.playLoop("fly")
            // It leaves by a random side, not always the one it came from, and flies higher than
            // it came in.
            moveTo(bird.offscreenX(if (Random.nextBoolean()) 1 else 2, bird.worldZ), -450f, bird.worldZ, 280f) {
                finish()
                // finish comes before leave, which removes and disposes the actor.
                bird.leave()
            }
            return
        }
        bird.playLoop("peck")
        wait(1500L + Random.nextLong(2500L)) {
            bird.playLoop("hop")
            moveTo(bird.worldX + (Random.nextFloat() - 0.5f) * 80f, 0f, bird.worldZ, 50f) { peck(left - 1) }
        }
    }
}
