/*
 * Runs a photo session between grandpa, who shoots, and grandma, who poses. prepare draws the
 * level and shadow mode, which the two ArenaTarget roles read when they are built and which create
 * GrandpaPhotoScene and GrandmaPhotoScene. Each think step, onThinkStep picks the shared pause,
 * shot and pose animations, and thinkingA and thinkingB take alternate counter turns to queue them
 * on the two scripts. At shootThreshold both sides play their endings and finish the activity, and
 * FlashAnimation lights both actors between flash events.
 */
package app.feed

import text.Formatter
import util.Helpers
import util.WeightedRandom
import geom.Direction
import script.ActionEvent
import app.grandma.GrandmaActor
import app.grandma.GrandmaScript
import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import arena.ArenaTarget
import arena.ScriptArenaActor
import random.RandomSource
import action.Animation
import action.ClearQueueAction
import shadow.ShadowPolicy
import rs.core.MpLogger
import rs.lib.mp.spine.SpineTrackEntry

class PhotoBehavior(val grandpa: GrandpaActor, val grandma: GrandmaActor) : TwoActorScene(grandpa, grandma) {
    val animPrefix: String = "photo"
    var level: Int = 2
        private set
    private var shadowMode = ShadowPolicy.ShadowMode.ABOVE_ROAD
    private val shadowOffset: Int
        get() = when (shadowMode) {
            ShadowPolicy.ShadowMode.ABOVE_ROAD -> 0
            ShadowPolicy.ShadowMode.TREE -> 51
            else -> 0
        }
    /**
     * Drawn once per instance, this is the step at which both sides stop shooting and play their
     * endings; for example, 14 means steps 1 to 13 shoot and step 14 ends.
     */
    private val shootThreshold: Int = RandomSource.nextInt(10, 20)
    private var fatalityShown: Boolean = false
    private var pausing: Boolean = false
    /**
     * Assigned only when pausing is true, and both thinking methods read it only in that case, so
     * it is always set before use; both actors play the same pause.
     */
    private lateinit var animNamePause: String
    private lateinit var animNameShoot: String
    private lateinit var animNamePose: String

    companion object {
        private val poses = Formatter.numbered("photo/pose_", 6, 1)
        private val pauses = Formatter.numbered("photo/pause_", 4, 1)
        private val END = arrayOf("mini_scene/sweat")
    }

    /**
     * Level is 1 or 2 at even odds; when MpLogger.rd is set, both level and shadow mode are forced
     * to fixed values.
     */
    fun updateLevel() {
        level = if (RandomSource.nextBoolean()) 1 else 2
        // The weights sum to 0.9, not 1, so ABOVE_ROAD and TREE come out in proportion to how
        // WeightedRandom normalises them.
        shadowMode = WeightedRandom(arrayOf(0.5f to ShadowPolicy.ShadowMode.ABOVE_ROAD, 0.4f to ShadowPolicy.ShadowMode.TREE)).pick()
        if (MpLogger.rd) {
            shadowMode = ShadowPolicy.ShadowMode.ABOVE_ROAD
            level = 1
        }
    }

    override fun onBeforeStart() {
        // NaN is the value setFlash writes when the flash goes off, so both actors start
        // unflashed.
        grandpa.lightAlpha = Float.NaN
        grandma.lightAlpha = Float.NaN
    }

    override fun thinkingA(s: ScriptArenaActor) {
        require(s is BaseScene)
        // Acts only on odd counter values and passes counter + 1 to advanceCounter, so it
        // alternates with thinkingB, which acts only on even ones.
        if (counter % 2 == 0) return
        advanceCounter(counter + 1)
        if (step == 0) {
            s.addAction(ClearQueueAction())
            s.play("photo/start")
            return
        }
        if (step >= shootThreshold) {
            s.addAction(ClearQueueAction())
            // The ending is queued as a callback after the clear: photo/end, a random END
            // animation, then finishing the activity and ending the AI.
            s.callback {
                s.play("photo/end")
                s.play(Helpers.pick(PhotoBehavior.END))
                s.arenaActor.finishActivity()
                s.endAi()
            }
            return
        }
        // One clear, then the pause (when pausing) plays before the shot.
        s.addAction(ClearQueueAction())
        if (pausing) {
            s.play(animNamePause)
        }
        s.addAction(FlashAnimation(animNameShoot))
    }

    override fun thinkingB(s: ScriptArenaActor) {
        require(s is GrandmaScript)
        // This is the even-counter counterpart of thinkingA: grandma dances through the three
        // happy animations at shootThreshold and otherwise poses.
        if (counter % 2 != 0) return
        advanceCounter(counter + 1)
        if (step == 0) {
            s.addAction(ClearQueueAction())
            return
        }
        if (step >= shootThreshold) {
            s.addAction(ClearQueueAction())
            s.play("dance/happy/start")
            s.play("dance/happy/default")
            s.play("dance/happy/end")
            s.callback {
                s.arenaActor.finishActivity()
                s.endAi()
            }
            return
        }
        s.addAction(ClearQueueAction())
        if (pausing) {
            s.play(animNamePause)
        }
        s.play(animNamePose)
    }

    override fun onThinkStep() {
        pausing = step > 1 && RandomSource.nextFloat() < 0.5f
        val i = if (pausing) {
            RandomSource.nextIndex(pauses.size).also {
                animNamePause = pauses[it]
            }
        } else -1

        animNameShoot = Helpers.pick(poses)

        animNamePose = Helpers.pick(poses)
        // Pause index 3 overrides the random pose with poses[3] or poses[4] at even odds.
        if (i == 3) {
            animNamePose = poses[if (RandomSource.nextBoolean()) 3 else 4]
        }

        // There is a 10% chance per step until it fires once, and it then replaces both the shot
        // and the pose.
        if (!fatalityShown && RandomSource.nextFloat() < 0.1f) {
            fatalityShown = true
            animNameShoot = "photo/fatality"
            animNamePose = "photo/fatality"
        }
    }

    override fun getName(): String = animPrefix

    override fun prepare() = updateLevel()

    fun GrandpaRole() = GrandpaPhotoAction()

    fun GrandmaRole() = GrandmaPhotoAction()

    /**
     * Reads shadowOffset and level at construction, so updateLevel (via prepare) must run before
     * GrandpaRole; later updates leave an existing target unchanged.
     */
    inner class GrandpaPhotoAction : ArenaTarget() {
        init {
            nodeId = shadowOffset
            direction2 = level
            flipped = true
        }
        override fun createScript(): ActionEvent = GrandpaPhotoScene(this@PhotoBehavior)
    }

    inner class FlashAnimation(override val animName: String) : Animation(animName) {
        init {
            addEventListener { e -> onEvent(e) }
        }

        private fun onEvent(e: String) {
            if (e == "flash_on") setFlash(true)
            if (e == "flash_off") setFlash(false)
        }

        private var flashOn: Boolean = false
        private fun setFlash(on: Boolean) {
            // Repeated events are skipped, and grandma copies grandpa's new alpha: 1f when on, NaN
            // when off.
            if (flashOn == on) return
            flashOn = on
            grandpa.lightAlpha = if (on)  1f else Float.NaN
            grandma.lightAlpha = grandpa.lightAlpha
        }

    }

    inner class GrandmaPhotoAction : ArenaTarget() {
        init {
            // Unlike the grandpa target, level passes through Direction.directionOf, and offsetX
            // scales Direction.offsetScaleOf(level) by 200; for example, a scale of -1 gives -200.
            direction2 = Direction.directionOf(level)
            nodeId = shadowOffset
            offsetX = Direction.offsetScaleOf(level) * 200f
            flipped = true
        }
        override fun createScript(): ActionEvent = GrandmaPhotoScene(this@PhotoBehavior)
    }

}
