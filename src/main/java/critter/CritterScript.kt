package critter

import kotlin.random.Random

/** The hedgehog trots in from one side, sniffs about at a few points and trots off the other side. */
class CritterScript : CreatureScript() {
    /**
     * The side it came in from; it leaves by 3 - side, the other one.
     */
    private var side = 1

    private val critter: Critter get() = actor as Critter

    override fun begin() {
        val z = critter.area.randomZ()
        side = if (Random.nextBoolean()) 1 else 2
        critter.worldX = critter.offscreenX(side, z)
        critter.worldY = 0f
        critter.worldZ = z
        // nextInt(3) gives 0 to 2, so the hedgehog stops at 2 to 4 places.
        stop(2 + Random.nextInt(3))
    }

    private fun stop(left: Int) {
        critter.playLoop("walk")
        // With no stops left it walks off the far side; finish runs before leave.
        if (left == 0) {
            moveTo(critter.offscreenX(3 - side, critter.worldZ), 0f, critter.worldZ, 60f) {
                finish()
                critter.leave()
            }
            return
        }
        moveTo(critter.area.randomX(), 0f, critter.worldZ, 60f) {
            critter.playLoop("sniff")
            // Sniffs for 1500 to 3999 ms before it walks to the next stop.
            wait(1500L + Random.nextLong(2500L)) { stop(left - 1) }
        }
    }
}
