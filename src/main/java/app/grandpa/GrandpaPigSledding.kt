/*
 * Plays grandpa pulling the pig on a sled. It is available only in winter and only when the
 * environment isn't blocked. Once the pig loads, doInit adds it to the stage and queues idle, wave
 * and a looping idle. doStart builds a fixed spot path and places grandpa just beyond a randomly
 * chosen screen edge. He then walks to the matching start spot and gets the sled skeleton
 * attached. At sequence end a FinishCommand is queued, and doFinish detaches the pig and removes
 * the sled skeleton.
 */
package app.grandpa

import color.colorTransform
import geom.Vector2
import app.command.FinishCommand
import steps.WalkToSpot
import kotlin.random.Random

class GrandpaPigSledding : GrandpaBase("grandpa_pig_sledding") {
    private val walkAnimations: Array<String> = arrayOf("sled/walk")
    private val startSpots: Array<Int> = arrayOf(24, 22)
    override fun getWalkAnimation(f: Float, z: Boolean): String {
        return walkAnimations[0]
    }

    override fun doFinish() {
        pig.detach()
        spineActor.removeSkeletonFromSlot("sled")
    }

    override fun doStart() {
        startSequence(stage.spotGraph.createPath(listOf(24, 5, 0, 23, 1, 21, 22)))
        placeOnRoute()
        val startType = random.nextInt(2)
        when (startType) {
            0 -> {
                // Grandpa starts at the left screen edge, 35 units further out.
                actor.worldX = arenaActor.getViewportSideWorldX(1)
                actor.worldX -= 35.0f
                setLocation(2)
                addAction(WalkToSpot(startSpots.last(), Vector2(100f, 0f), true))
            }
            1 -> {
                // Mirrors case 0: grandpa starts 35 units beyond the other edge and walks to
                // startSpots.first(), spot 24, with a -100 x offset.
                actor.worldX = arenaActor.getViewportSideWorldX(2)
                actor.worldX += 35.0f
                setLocation(1)
                addAction(WalkToSpot(startSpots.first(), Vector2(-100f, 0f), true))
            }
            else -> throw Exception("Unknown start type: $startType")
        }
        // j is +1 or -1 at even odds and goes to attachSkeleton right after the 1.0 argument.
        val j = if (Random.nextFloat() < 0.5f) 1.0f else -1.0f
        spineActor.attachSkeleton("sled", "sled", 1.0f, j, 0.0f, 0.0f, 0.0f, -5.0f, 0.0f, 0.0f, false, "pig")
        spineObject.setSlotColorTransform("wite", colorTransform(1f))
        spineObject.setUseCulling(false)
    }

    override fun onSequenceEnd() {
        addAction(FinishCommand())
    }

    override val isAvailable: Boolean
        get() = !environment.isBlocked() && season == "winter"

    override fun doInit() {
        super.doInit()
        pig.whenLoaded {
            // The load can finish after the stage is disposed, and then the pig must not be added
            // to its container.
            if (stage.isDisposed) return@whenLoaded
            stage.container.addChild(pig)
            val spine = pig.spineObject
            spine.setPlaying(true)
            // The fourth argument is false only for the first idle call; it is true for the other
            // two idles, the wave and the final looping idle.
            for (i in 0 until 3) {
                spine.setAnimation(0, "sled/idle", false, i > 0)
            }
            spine.setAnimation(0, "sled/wave", false, true)
            spine.setAnimation(0, "sled/idle", true, true)
        }
    }

    companion object
}
