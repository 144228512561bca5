package app.grandpa

import E5.SpineActor
import N1.Direction
import U1.Helpers
import U1.SeededRandom
import kotlin.random.Random
import app.command.GoCommand
import arena.LandscapeLevel

class GrandpaPigPursuitScene : BaseScene("grandpa_pig_pursuit") {
    /**
     * The fixed seed 2 gives the same pig sound order every run.
     */
    private val random = Random(2)
    private val pigActor get() = villageArena.pig
    private var nextSoundTime = 0.0f

    override fun doInit() {
        super.doInit()
        this.pigActor.loadAsync { _: SpineActor ->
            this.pigActor.spineObject.setAnimation(0, "run", true)
        }
    }

    override fun onFinish() {
        // The pig is the arena's own: it is hidden, not disposed, when the chase ends.
        this.pigActor.isVisible = false
    }

    override fun onStart() {
        // The weights add up to 0.9, not 1.
        val location = Helpers.pickWeighted(
            0.5f to LandscapeLevel.Kind.BACKYARD,
            0.2f to LandscapeLevel.Kind.ABOVE_ROAD,
            0.2f to LandscapeLevel.Kind.BELOW_ROAD
        )
        val pos = this.arenaActor.arenaModel.getLevel(location)

        startRunning()
        this.arenaActor.setRunSpeed(10.0f)
        this.actor.direction = Direction.FORWARD
        this.actor.worldZ = pos.getZ()
        this.actor.worldX = this.arenaActor.getOffViewportWorldX(Direction.opposite(this.actor.direction))
        addCommand(GoCommand(this.arenaActor.getOffViewportWorldX(this.actor.direction)))
        addCallback { direction3 = Direction.FORWARD }
        addCommand(createFinishCommand())
    }

    override fun doTick(delta: Long) {
        super.doTick(delta)
        if (!isRunning) return
        if (this.elapsedSeconds > this.nextSoundTime) {
            // Picks a file number from 1 to 5.
            val id = this.random.nextInt(5) + 1
            grandpa.soundPlayer.playVillageSound("pig$id.ogg")
            // The next sound is 1 to 3 seconds later, since the upper bound of nextInt is
            // exclusive.
            this.nextSoundTime = this.elapsedSeconds + Random.nextInt(1, 4)
        }

        this.pigActor.isVisible = true
        this.pigActor.direction = this.actor.direction
        this.pigActor.worldPositionXZ = grandpa.worldPositionXZ
        // The pig stays 200 units ahead of the actor in x, on the side given by directionMode, and
        // is moved to him every frame.
        if (this.actor.direction == 2) {
            val actor = this.pigActor
            actor.worldX += 200.0f
            return
        }
        val actor = this.pigActor
        actor.worldX -= 200.0f
    }

    companion object
}
