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
        mouse.worldX = burrow.x
        mouse.worldY = 0f
        mouse.worldZ = burrow.y
        mouse.playOnce("peek", "idle")
        // nextInt(3) gives 0..2, so a mouse makes 2 to 4 stops before heading home.
        wait(1500L) { scurry(2 + Random.nextInt(3)) }
    }

    private fun scurry(left: Int) {
        mouse.playLoop("run")
        // After the last stop it runs back to the burrow and hides.
        if (left == 0) {
            moveTo(burrow.x, 0f, burrow.y, 150f) {
                mouse.playOnce("hide")
                wait(600L) {
                    finish()
                    mouse.leave()
                }
            }
            return
        }
        // Each stop lies within ±120 of the burrow in x and ±40 in depth.
        val x = burrow.x + (Random.nextFloat() - 0.5f) * 240f
        val z = burrow.y + (Random.nextFloat() - 0.5f) * 80f
        moveTo(x, 0f, z, 150f) {
            mouse.playLoop("idle")
            // The pause lasts 700 to 2199 ms.
            wait(700L + Random.nextLong(1500L)) { scurry(left - 1) }
        }
    }
}
