package app.grandpa

import color.colorTransform
import geom.Vector2
import sequence.FinishAction
import kotlin.random.Random
import app.command.GoCommand as WalkToSpot

/**
 * Winter-only scene in which Grandpa sleds with the pig skeleton attached to his spine actor.
 */
class GrandpaPigSledding : GrandpaBase("grandpa_pig_sledding") {
    private val walkAnimations: Array<String> = arrayOf("sled/walk")
    private val startSpots: Array<Int> = arrayOf(24, 22)
    override fun pickAnimation(f: Float, z: Boolean): String? {
        return walkAnimations[0]
    }

    private val pig get() = villageArena.pig

    override fun onFinish() {
        pig.isVisible = false
        spineObject.removeSkeletonFromSlot("sled")
    }

    override fun onStart() {
        // Spots 24 and 22 are the ends of the route and match startSpots, so either start
        // direction lies on the path.
        startSequence(listOf(24, 5, 0, 23, 1, 21, 22))
        placeOnRoute()
        val startType = getRandom().nextInt(2)
        when (startType) {
            0 -> {
                // Grandpa starts at the left screen edge, 35 units further out.
                actor.worldX = arenaActor.getViewportSideWorldX(1)
                actor.worldX -= 35.0f
                setLocation(2)
                addAction(WalkToSpot(startSpots.last(), Vector2(100f, 0f)))
            }
            1 -> {
                // Mirror of case 0 at the right edge of the viewport, walking in toward the first
                // start spot.
                actor.worldX = arenaActor.getViewportSideWorldX(2)
                actor.worldX += 35.0f
                setLocation(1)
                addAction(WalkToSpot(startSpots.first(), Vector2(-100f, 0f)))
            }
            else -> throw Exception("Unknown start type: $startType")
        }
        // Random sign for the sled's x scale, so the sled is mirrored half the time.
        val j = if (Random.nextFloat() < 0.5f) 1.0f else -1.0f
        spineObject.attachSkeletonToSlot("sled", "sled", 0.0f, 0.0f, 0.0f, -5.0f, 0.0f, j, 1.0f, 0.0f, false, pig.spineObject)
        spineObject.setSlotColorTransform("wite", colorTransform(1f))
        spineObject.setUseCulling(false)
    }

    override fun onSequenceEnd() {
        addAction(FinishAction())
    }

    override fun isAvailable(): Boolean {
        return getSeason() == "winter"
    }

    override fun doInit() {
        super.doInit()
        pig.loadAsync {
            // The load can finish after the arena is gone, and then the pig must not be added to
            // it.
            if (villageArena.isDisposed) return@loadAsync
            villageArena.container.addChild(pig)
            val spine = pig.spineObject
            spine.isPlaying = true
            // Queues idle three times, only the first without the queue flag, then one wave, then
            // idle looping.
            for (i in 0 until 3) {
                spine.setAnimation(0, "sled/idle", false, i > 0)
            }
            spine.setAnimation(0, "sled/wave", false, true)
            spine.setAnimation(0, "sled/idle", true, true)
        }
    }

    companion object
}
