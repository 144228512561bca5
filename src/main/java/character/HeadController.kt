package character

import animation.HeadAnimations
import app.grandpa.BaseScene
import spine.actor.AnimationOptions
import random.RandomSource

/**
 * Turns a villager's head on its own track while the body plays a scene. In [Mode.RANDOM_FORWARD]
 * it picks a head clip at random, the forward one as often as all the others together, and waits
 * the scene's [BaseScene.getHeadAnimationDelay] after each before the next.
 */
class HeadController(private val scene: BaseScene) {
    enum class Mode { NONE, RANDOM_FORWARD }

    private var mode = Mode.NONE
    private var wait = 0f

    fun getMode(): Mode = mode

    fun setMode(value: Mode) {
        // Setting the same mode again keeps the running wait, so a repeated call does not restart
        // the head.
        if (mode == value) return
        mode = value
        wait = 0f
        // Only going to NONE stops the head clip, fading it over 0.2 s. RANDOM_FORWARD starts at
        // once, since wait is 0.
        if (value == Mode.NONE && scene.getTrackController().hasAnimation(TRACK)) {
            scene.getTrackController().stop(TRACK, 0.2f)
        }
    }

    fun update(dt: Float) {
        if (mode == Mode.NONE) return
        wait -= dt
        if (wait > 0f) return
        val names = HeadAnimations.names()
        // A coin flip picks names[0], or else one of the rest evenly. With 5 names, forward gets
        // 1/2 and each other 1/8.
        val name = if (RandomSource.nextBoolean()) names[0] else names[1 + RandomSource.nextInt(names.size - 1)]
        scene.getTrackController().playAnimation(TRACK, AnimationOptions(name, false, false, false, 0f, 0.2f))
        wait = scene.getHeadAnimationDelay(name)
    }

    companion object {
        const val TRACK = 1
    }
}
