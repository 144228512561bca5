/*
 * Makes an animal walk across the view. It starts off the viewport on the side opposite
 * direction3, shifted 200 further against direction3 unless flag 1 is set, at speed 200. A Horse
 * gait found from levelName is set at start and cleared in doFinish.
 */
package animal.behavior

import app.command.ActivityStep
import geom.Direction
import horse.Horse

class WalkThroughActivity(private val levelName: String?) : BaseActivity("walk_through") {
    override fun doFinish() {
        animal.setHorse(null)
    }
    override fun doStart() {
        if (!animal.isStarted()) {
            animal.start()
        }
        levelName?.let {
            animal.setHorse(Horse.findGait(it))
        }

        actor.setWorldX(arenaActor.getOffViewportWorldX(Direction.flip(direction3), actor.worldZ))

        if (!hasFlag(1)) {
            actor.setWorldX(actor.worldX - Direction.dx(direction3) * 200)
        }

        setSpeed(200f)
        val step = ActivityStep()
        step.setSkippable(true)
        queueActivity(step)
    }

    companion object {
    }
}
