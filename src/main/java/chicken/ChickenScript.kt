package chicken

import critter.CreatureScript
import critter.Daylight
import kotlin.random.Random

/**
 * A chicken's day: it walks from yard node to yard node, pecking at each a while. At night it goes
 * into the coop (hidden) and looks out again every minute. Fed at nav node [feedNode], it first
 * runs there and pecks the grain.
 */
class ChickenScript(private val flock: ChickenFlock, private val feedNode: Int? = null) : CreatureScript() {
    private val chicken: Chicken get() = actor as Chicken

    override fun begin() {
        val c = chicken
        if (!c.isVisible && !Daylight.isNight()) {
            val p = flock.nodePosition(c.node)
            c.worldX = p.x + (Random.nextFloat() - 0.5f) * 60f
            c.worldY = 0f
            c.worldZ = p.y
        }
        if (feedNode != null && !Daylight.isNight()) {
            c.node = feedNode
            val p = flock.nodePosition(feedNode)
            c.playLoop("run")
            moveTo(p.x + (Random.nextFloat() - 0.5f) * 80f, 0f, p.y + (Random.nextFloat() - 0.5f) * 30f, 120f) {
                c.playLoop("peck")
                wait(15_000L + Random.nextLong(10_000L)) { step() }
            }
            return
        }
        step()
    }

    private fun step() {
        val c = chicken
        if (Daylight.isNight()) {
            c.node = ChickenFlock.COOP_NODE
            c.isVisible = false
            wait(60_000L) { step() }
            return
        }
        c.node = flock.randomNode()
        val p = flock.nodePosition(c.node)
        c.playLoop("walk")
        moveTo(p.x + (Random.nextFloat() - 0.5f) * 60f, 0f, p.y + (Random.nextFloat() - 0.5f) * 20f, 40f) {
            c.playLoop("peck")
            wait(3000L + Random.nextLong(7000L)) { step() }
        }
    }
}
