/*
 * Runs grandpa's sunbathing scene, offered only in warm, dry weather. onStart faces him a random
 * way and plays the start animation, then each addNextActions call picks the next loop animation
 * from what track 0 is playing. He moves between lying idles and an on-stomach pose, reached
 * through rotation animations. After 120 seconds, or once finished is set, he rotates back if
 * needed, plays the end animation and the scene finishes. getTarget hands out one lazily built
 * target that picks a random lying spot near navigation nodes 0, 52 or 46, and the scene detaches
 * itself from every event bus channel on reset.
 */
package app.grandpa

import action.Animation
import action.PlayCommand
import script.ActionEvent
import util.Helpers
import util.WeightedPicker
import geom.Vector2
import arena.ArenaTarget
import arena.EventBus
import kotlin.random.Random

class GrandpaSunbatheScene : BaseScene("grandpa_sunbathe"), EventBus.Listener {
    companion object {
        private val T1 = "sunbathe/start"
        private val T2 = "sunbathe/end"
        private val IDLE_1 = "sunbathe/idle"
        private val IDLE_2 = "sunbathe/idle2"
        private val PLAY_ON_STOMACH = "sunbathe/idle_stomach"
        private val ROTATE_1 = "sunbathe/rotation"
        private val ROTATE_2 = "sunbathe/rotation2"
    }

    private var finished = false
    /**
     * Playback speed that getAnimSpeed applies to every name in animations.
     */
    private val speed = 0.75F
    private val animations = arrayOf(
        T1,
        T2,
        IDLE_1,
        IDLE_2,
        PLAY_ON_STOMACH,
        ROTATE_1,
        ROTATE_2
    )

    override fun isSkippableAnim(baseAnim: String): Boolean {
        // The stomach pose and both rotations can never be skipped; other animations defer to the
        // base rule.
        val exceptions = setOf(PLAY_ON_STOMACH, ROTATE_1, ROTATE_2)
        if (exceptions.contains(baseAnim)) {
            return false
        }
        return super.isSkippableAnim(baseAnim)
    }

    override fun getTarget(): ArenaTarget {
        return lazyIdleState
    }

    fun onSunbatheEvent(event: EventBus.Event) {}

    override fun addNextActions() {
        // True when grandpa is lying on his stomach or turning onto it, judged from track 0's
        // current animation.
        val otherLieCursor = setOf(PLAY_ON_STOMACH, ROTATE_1).contains(actorNode.trackAnimNames[0])

        // On the ending path, a stomach pose first rotates back via ROTATE_2 so that T2 follows
        // that rotation.
        if (finished || elapsedSeconds > 120f) {
            if (otherLieCursor) {
                runAction(Animation(ROTATE_2))
            }
            runAction(Animation(T2))
            onFinished()
            return
        }

        if (otherLieCursor) {
            // Weights 3:1 give a 75% chance to stay on the stomach and 25% to rotate back.
            val otherLieA = WeightedPicker(
                arrayOf(
                    3F to 0,
                    1F to 1
                )
            )
            if (otherLieA.pick() == 0) {
                runAction(Animation(PLAY_ON_STOMACH))
                return
            }
            runAction(Animation(ROTATE_2))
            return
        }
        // From lying on his back: IDLE_1 and IDLE_2 each have a 2 in 5 chance, and ROTATE_1 onto
        // the stomach has 1 in 5.
        val nextAnim = Helpers.pickWeighted(
            2f to IDLE_1,
            2f to IDLE_2,
            1f to ROTATE_1
        )
        runAction(Animation(nextAnim))
    }

    override fun getAnimSpeed(trackIndex: Int, name: String): Float {
        for (animation in animations) {
            if (animation == name) {
                return speed
            }
        }
        return super.getAnimSpeed(trackIndex, name)
    }

    override fun getDepth(): Float {
        // Twice the base depth value.
        return baseDepth * 2f
    }

    override fun onReset() {
        eventBus.removeListenerFromAll(this)
    }

    override fun getWalkAnim(walkAnim: String, hurried: Boolean): String? {
        // For the end animation, a hurried walk uses rotation/0 and an unhurried one returns null;
        // all other names use the base choice.
        when (walkAnim) {
            T2 -> {
                if (hurried) {
                    return "rotation/0"
                }
                return null
            }
            else -> {
                return super.getWalkAnim(walkAnim, hurried)
            }
        }
    }

    override fun onEvent(e: Any?) {
        onSunbatheEvent(e as EventBus.Event)
    }

    override fun onStart() {
        direction = if (Random.nextBoolean()) 1 else 2
        runAction(PlayCommand(T1))
    }

    override val isAvailable: Boolean
        get() {
            // Needs warm, dry weather.
            return getLandscape().context.weather.isWarm() && !getLandscape().context.weather.isWet()
        }

    /**
     * by lazy builds the target once, so every getTarget call on this scene returns the same
     * randomly chosen spot.
     */
    private val lazyIdleState by lazy { SunbatheIdleState() }

    private inner class SunbatheIdleState : ArenaTarget() {
        init {
            val source = Random.Default

            direction = if (source.nextBoolean()) 1 else 2

            // Fraction in [0.4, 0.6) of the way along the chosen offset.
            val pos = source.nextFloat() * 0.2F + 0.4F

            var offset: Vector2
            // Three equally likely anchors; for example, case 2 with pos 0.5 gives node 46 plus
            // offset (75, 0).
            when (source.nextInt(3)) {
                0 -> {
                    nodeId = 0
                    val from = navigation.node(52).position()
                    val to = navigation.node(nodeId).position()
                    // Vector from node 0 toward node 52, scaled by pos.
                    offset = from.minus(to).scale(pos)
                }
                1 -> {
                    nodeId = 52
                    val from = navigation.node(50).position()
                    val lay = navigation.node(52).position()
                    // Same idea, from node 52 toward node 50.
                    offset = from.minus(lay).scale(pos)
                }
                else -> {
                    nodeId = 46
                    offset = Vector2(150F * pos, 0f)
                }
            }

            this.offset = offset
        }

        override fun createScript(): ActionEvent {
            // The scene itself serves as the script run at this target.
            return this@GrandpaSunbatheScene
        }
    }
}
