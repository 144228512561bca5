package bug

import critter.CreatureScript
import kotlin.random.Random

/** The beetle crawls slowly across the grass, stopping now and then, and is gone at the far end. */
class BugScript : CreatureScript() {
    private val bug: Bug get() = actor as Bug

    override fun begin() {
        val b = bug
        b.worldX = b.swarm.randomX()
        b.worldY = 0f
        b.worldZ = b.swarm.randomZ()
        b.direction = if (Random.nextBoolean()) 1 else 2
        b.playLoop("walk")
        crawl(3 + Random.nextInt(4))
    }

    private fun crawl(left: Int) {
        val b = bug
        if (left == 0) {
            finish()
            b.leave()
            return
        }
        val dx = (if (b.direction == 1) -1f else 1f) * (40f + Random.nextFloat() * 60f)
        b.playLoop("walk")
        moveTo(b.worldX + dx, 0f, b.worldZ, 15f) {
            b.playLoop("idle")
            wait(1000L + Random.nextLong(2000L)) { crawl(left - 1) }
        }
    }
}
