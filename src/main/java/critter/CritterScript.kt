package critter

import kotlin.random.Random

/** The hedgehog trots in from one side, sniffs about at a few points and trots off the other side. */
class CritterScript : CreatureScript() {
    private var side = 1

    private val critter: Critter get() = actor as Critter

    override fun begin() {
        val c = critter
        val z = c.area.randomZ()
        side = if (Random.nextBoolean()) 1 else 2
        c.worldX = c.offscreenX(side, z)
        c.worldY = 0f
        c.worldZ = z
        stop(2 + Random.nextInt(3))
    }

    private fun stop(left: Int) {
        val c = critter
        c.playLoop("walk")
        if (left == 0) {
            moveTo(c.offscreenX(3 - side, c.worldZ), 0f, c.worldZ, 60f) {
                finish()
                c.leave()
            }
            return
        }
        moveTo(c.area.randomX(), 0f, c.worldZ, 60f) {
            c.playLoop("sniff")
            wait(1500L + Random.nextLong(2500L)) { stop(left - 1) }
        }
    }
}
