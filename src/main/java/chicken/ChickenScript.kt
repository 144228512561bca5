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
        // A hidden chicken is put near its node's spot before it shows; at night it stays where it
        // is.
        if (!chicken.isVisible && !Daylight.isNight()) {
            val p = flock.nodePosition(chicken.node)
            chicken.worldX = p.x + (Random.nextFloat() - 0.5f) * 60f
            chicken.worldY = 0f
            chicken.worldZ = p.y
        }
        // At night the grain is ignored and the chicken goes on with its night step.
        if (feedNode != null && !Daylight.isNight()) {
            chicken.node = feedNode
            val p = flock.nodePosition(feedNode)
            chicken.playLoop("run")
            moveTo(p.x + (Random.nextFloat() - 0.5f) * 80f, 0f, p.y + (Random.nextFloat() - 0.5f) * 30f, 120f) {
                chicken.playLoop("peck")
                // It pecks the grain for 15 to 25 s, then wanders on.
                wait(15_000L + Random.nextLong(10_000L)) { step() }
            }
            return
        }
        step()
    }

    private fun step() {
        if (Daylight.isNight()) {
            // The coop node is where begin places a hidden chicken when the flock restarts.
            chicken.node = ChickenFlock.COOP_NODE
            chicken.isVisible = false
            // It looks again every minute; a flock update restarts it sooner.
            wait(60_000L) { step() }
            return
        }
        chicken.node = flock.randomNode()
        val p = flock.nodePosition(chicken.node)
        chicken.playLoop("walk")
        // It walks at 40 units a second and stops within ±30 in x and ±10 in depth of the node.
        moveTo(p.x + (Random.nextFloat() - 0.5f) * 60f, 0f, p.y + (Random.nextFloat() - 0.5f) * 20f, 40f) {
            chicken.playLoop("peck")
            wait(3000L + Random.nextLong(7000L)) { step() }
        }
    }
}
