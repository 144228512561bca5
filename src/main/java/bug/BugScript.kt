package bug

import critter.CreatureScript
import kotlin.random.Random

/** The beetle crawls slowly across the grass, stopping now and then, and is gone at the far end. */
class BugScript : CreatureScript() {
    private val bug: Bug get() = actor as Bug

    override fun begin() {
        bug.worldX = bug.swarm.randomX()
        bug.worldY = 0f
        bug.worldZ = bug.swarm.randomZ()
        // Direction 1 crawls towards smaller x and 2 towards larger.
        bug.direction = if (Random.nextBoolean()) 1 else 2
        bug.playLoop("walk")
        // It makes three to six crawls before it leaves.
        crawl(3 + Random.nextInt(4))
    }

    private fun crawl(left: Int) {
        if (left == 0) {
            finish()
            bug.leave()
            return
        }
        // Each crawl covers 40 to 100 units; at 15 units a second that takes about 3 to 7 seconds.
        val dx = (if (bug.direction == 1) -1f else 1f) * (40f + Random.nextFloat() * 60f)
        bug.playLoop("walk")
        moveTo(bug.worldX + dx, 0f, bug.worldZ, 15f) {
            bug.playLoop("idle")
            wait(1000L + Random.nextLong(2000L)) { crawl(left - 1) }
        }
    }
}
