package stork

import critter.CreatureScript
import kotlin.random.Random

/** The stork flies in to the nest, lands, clatters its beak a while and stays standing there. */
open class StorkScript(protected val area: StorkArea) : CreatureScript() {
    override fun begin() {
        creature.worldZ = StorkArea.NEST_Z
        // Starts off screen on a random side (1 or 2), at the nest's depth.
        creature.worldX = creature.offscreenX(if (Random.nextBoolean()) 1 else 2, creature.worldZ)
        // Flies in from height -700 down to the nest's -330 at speed 220.
        creature.worldY = -700f
        creature.playLoop("fly")
        moveTo(StorkArea.NEST_X + offsetX(), StorkArea.NEST_Y, StorkArea.NEST_Z, 220f) {
            creature.playOnce("land", "clatter")
            // Finishes 4 s after landing begins, whatever the animations' lengths.
            wait(4000L) {
                creature.playLoop("idle")
                finish()
            }
        }
    }

    /** Where on the nest it stands. */
    protected open fun offsetX(): Float = -15f
}
