package ufo

import critter.CreatureScript

/**
 * The UFO comes in high from off one side, goes down over the field to its altitude, hovers a
 * while and flies up and away to the other side.
 */
open class UfoFlightScript(private val hoverMs: Long = 6_000L) : CreatureScript() {
    protected val ufo: UfoActor get() = actor as UfoActor

    override fun begin() {
        // 1 and 2 are the two sides. 3 - side gives the opposite side for leaving.
        val side = if (kotlin.random.Random.nextBoolean()) 1 else 2
        ufo.worldZ = FIELD_Z
        ufo.worldX = ufo.offscreenX(side, FIELD_Z)
        ufo.worldY = HIGH
        ufo.playLoop("fly")
        // One x for the whole visit, so it goes straight down and back up over the same spot.
        val x = ufo.arena.getViewportRange(FIELD_Z).randomValue()
        moveTo(x, HIGH, FIELD_Z, SPEED) {
            // Descends and climbs at half speed, 150.
            moveTo(x, ufo.altitude, FIELD_Z, SPEED / 2f) {
                hover {
                    moveTo(x, HIGH, FIELD_Z, SPEED / 2f) {
                        moveTo(ufo.offscreenX(3 - side, FIELD_Z), HIGH, FIELD_Z, SPEED) {
                            // At the end it is hidden and marked visited, and visited gives the
                            // life back if a scene took it.
                            ufo.isVisible = false
                            ufo.visited()
                            finish()
                        }
                    }
                }
            }
        }
    }

    /** What it does down at its altitude. */
    protected open fun hover(then: () -> Unit) {
        ufo.playLoop("hover")
        wait(hoverMs) {
            ufo.playLoop("fly")
            then()
        }
    }

    companion object {
        const val FIELD_Z = 1500f
        const val HIGH = -900f
        const val SPEED = 300f
    }
}
