package stork

import critter.CreatureScript
import kotlin.random.Random

/** The stork flies in to the nest, lands, clatters its beak a while and stays standing there. */
open class StorkScript(protected val area: StorkArea) : CreatureScript() {
    override fun begin() {
        val s = creature
        s.worldZ = StorkArea.NEST_Z
        s.worldX = s.offscreenX(if (Random.nextBoolean()) 1 else 2, s.worldZ)
        s.worldY = -700f
        s.playLoop("fly")
        moveTo(StorkArea.NEST_X + offsetX(), StorkArea.NEST_Y, StorkArea.NEST_Z, 220f) {
            s.playOnce("land", "clatter")
            wait(4000L) {
                s.playLoop("idle")
                finish()
            }
        }
    }

    /** Where on the nest it stands. */
    protected open fun offsetX(): Float = -15f
}
