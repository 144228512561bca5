/*
 * Stages a chase in which grandpa runs through a picked place with the pig alongside.
 * startSequence picks the backyard, above-road or below-road location by weight. It places grandpa
 * on that place's level, then queues the run animation, a GoCommand to a spawn x, a face-forward
 * turn and the finish. Every frame, updateFrame plays a pig sound once its timer passes. It also
 * moves the pig to grandpa's position, shifted 200 units in x according to directionMode.
 */
package app.grandpa

import spine.actor.SpineActor
import geom.Direction
import app.command.FaceForwardCommand
import app.command.GoCommand
import app.command.AnimCommand
import util.Helpers
import random.SeededRandom
import arena.LandscapeLevel
import place.LocationMap
import kotlin.random.Random

class GrandpaPigPursuitScene : BaseScene("grandpa_pig_pursuit") {
    /**
     * Seeded with 2, so each new instance gives the same sequence of pig sound numbers.
     */
    private val random = SeededRandom(2)
    private var nextSoundTime = 0.0f

    override fun onEnter() {
        this.pigActor.onLoad = { _: SpineActor ->
            this.pigActor.spineObject.setAnimation(0, "run", true)
        }
    }

    override fun onExit() {
        // The pig is the arena's own: it is hidden, not disposed, when the chase ends.
        this.pigActor.isVisible = false
    }

    override fun startSequence() {
        val location = Helpers.pickWeighted(
            0.5f to LocationMap.Location.BACKYARD,
            0.2f to LocationMap.Location.ABOVE_ROAD,
            0.2f to LocationMap.Location.BELOW_ROAD
        )
        val pos = this.landscape.locationMap.pointOf(location)

        setupActorForRun()
        addCommand(AnimCommand("run"))
        this.arenaActor.setRunSpeed(10.0f)
        this.actor.direction = Direction.FORWARD
        // on the picked place's level, whose ground the run's GoCommand(x) follows
        this.arenaActor.setState(LandscapeLevel.Kind.valueOf(location.name))
        this.actor.worldZ = pos.z()
        this.actor.worldX = this.arenaActor.spawnX()
        addCommand(GoCommand(this.arenaActor.spawnX(this.actor.direction)))
        addCommand(FaceForwardCommand())
        addCommand(createFinishCommand())
    }

    override fun updateFrame(delta: Long) {
        if (this.elapsedSeconds > this.nextSoundTime) {
            val id = this.random.next(5) + 1
            this.soundPool.play("pig$id.ogg")
            // nextInt(1, 4) excludes 4, so the next sound comes 1, 2 or 3 seconds later.
            this.nextSoundTime = this.elapsedSeconds + Random.nextInt(1, 4)
        }

        this.pigActor.visible = true
        this.pigActor.direction = this.actor.direction
        this.pigActor.worldPosition = this.actor.worldPosition
        // Direction mode 2 puts the pig 200 units toward +x; any other mode puts it 200 units
        // toward -x.
        if (this.directionMode == 2) {
            val actor = this.pigActor
            actor.worldX += 200.0f
            return
        }
        val actor = this.pigActor
        actor.worldX -= 200.0f
    }

    companion object
}
