package mouse

import critter.CreatureScript
import geom.Vector2
import kotlin.random.Random

/**
 * The mouse peeks out of its [burrow], scurries to a few points nearby, stopping to look about,
 * runs back and goes down the burrow.
 */
class MouseScript(private val burrow: Vector2) : CreatureScript() {
    private val mouse: Mouse get() = actor as Mouse

    override fun begin() {
        val m = mouse
        m.worldX = burrow.x
        m.worldY = 0f
        m.worldZ = burrow.y
        m.playOnce("peek", "idle")
        wait(1500L) { scurry(2 + Random.nextInt(3)) }
    }

    private fun scurry(left: Int) {
        val m = mouse
        m.playLoop("run")
        if (left == 0) {
            moveTo(burrow.x, 0f, burrow.y, 150f) {
                m.playOnce("hide")
                wait(600L) {
                    finish()
                    m.leave()
                }
            }
            return
        }
        val x = burrow.x + (Random.nextFloat() - 0.5f) * 240f
        val z = burrow.y + (Random.nextFloat() - 0.5f) * 80f
        moveTo(x, 0f, z, 150f) {
            m.playLoop("idle")
            wait(700L + Random.nextLong(1500L)) { scurry(left - 1) }
        }
    }
}
