/*
 * Runs a cat drinking from the village milk bowl, lowering the bowl's fill level as it plays.
 * doStart claims the bowl and puts the cat at bowl height. Each empty queue then idles or queues a
 * drinking loop, and doFinish releases the bowl and records the drinking time.
 */
package village.cat

import action.Animation
import arena.IdleAction
import app.localtime.TimeUtils
import text.Formatter
import village.BowlController
import kotlin.random.Random

class CatDrinkMilkBehavior : CatActorBase("CatDrinkMilk") {
    private val milkLimit = 10

    private val milkState: BowlController
        get() = village.bowlController

    override fun onQueueEmpty() {
        if (!milkState.isFilled()) {
            addAction(IdleAction())
            return
        } else if (milkState.getFillLevel() <= 0) {
            playAnimation("scene/drink_milk/end")
            addAction(IdleAction())
            return
        }
        val i = Random.nextInt(drinkAnimations.size)
        // The loop drawn at index 1 plays without using milk; any other index lowers the level.
        val track = MilkDrinkTrack(drinkAnimations[i], i != 1)
        addAction(track)
    }

    override fun doStart() {
        // Only one drinker may use the bowl at a time: starting while it is already active throws
        // IllegalStateException. doFinish clears the flag.
        check(!milkState.isActive())
        milkState.setActive(true)
        cat.worldZ = nav.getNode(2).position.values[1] + BowlController.getBowlHeightOffset()
        for (track in cat.trackEntries.indices) spineObject.state.setEmptyAnimation(track, 0f)
        if (!milkState.isFilled()) {
            playAnimation("scene/drink_milk/start")
            playAnimation("scene/drink_milk/end")
            playAnimation(if (Random.nextFloat() < 0.5f) "walk/tracks/look_face" else "walk/tracks/look_around")
        } else {
            playAnimation("scene/drink_milk/start")
        }
    }

    override fun doFinish() {
        super.doFinish()
        cat.worldZ = nav.getNode(2).position.values[1] + BowlController.getBowlHeightOffset()
        milkState.setActive(false)
        cat.setLastMilkTime(TimeUtils.getTimeOrNow())
    }

    inner class MilkDrinkTrack(name: String, private val consumesMilk: Boolean) : Animation(name) {
        override fun update(dt: Float) {
            super.update(dt)

            if (consumesMilk) {
                val entry = script.arenaActor.trackEntries[0] ?: error("Required value was null.")
                // Share of the track played in this step
                val progress = dt * script.getSpeedFactor() / entry.trackDuration
                with(milkState) {
                    // With milkLimit 10, one full play of a consuming loop lowers the level by
                    // 0.1. For example, a 0.5 s step at speed factor 1 on a 2 s track gives
                    // progress 0.25 and lowers the level by 0.025.
                    val fraction = progress / milkLimit
                    setFillLevel(getFillLevel() - fraction)
                }
            }
        }
    }

    companion object {
        private val drinkAnimations = Formatter.numbered("scene/drink_milk/loop", 3, 1)
    }
}
