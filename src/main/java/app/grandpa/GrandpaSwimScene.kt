/*
 * Runs a swimming scene that is only offered in warm, dry phases. startScene picks one of three
 * entries: placed at nav point 18 when flag 1 is set, a 70% run out of the home door, or a walk to
 * point 18 that tests the water. Every entry ends in JumpAction. Later updateBehavior calls queue
 * two-pass swim loops until remainingRepeats reaches zero, then the way ashore and home. The inner
 * actions share the splash actors, swimSpeed and targetX with the scene, so they need startScene
 * to have assigned them first.
 */
package app.grandpa

import actions.ItemActions.ItemAction
import action.Action
import app.command.ActivityStep
import app.command.AnimCommand
import app.command.GoCommand
import app.command.StepCommand
import app.command.WaitAction
import arena.IdleAction
import kotlin.math.sign
import geom.Vector2
import math.Vector3
import motion.SpeedConfig
import random.RandomSource
import rs.lib.mp.spine.SpineTrackEntry
import sound.SoundClip
import spine.actor.AnimationOptions
import spine.actor.SpineActor

/**
 * Grandpa jumps into the river, swims back and forth a few times,
 * then comes ashore and goes home.
 */
class GrandpaSwimScene : BaseScene("grandpa_swimming") {

    /**
     * Only the sign of this value is read. SwimAction stores targetX minus the current x here to
     * choose the direction of travel.
     */
    private var swimSpeed = 0f
    private var targetX = 0f
    lateinit var splash: SpineActor
    lateinit var splashLoop: SpineActor
    private lateinit var splashSound: SoundClip
    private lateinit var defaultRunProfile: SpeedConfig
    /**
     * Holds the number of swim loops left. It is drawn once per instance from RandomSource with
     * bounds 2 and 5, and updateBehavior decrements it.
     */
    private var remainingRepeats = RandomSource.nextInt(2, 5)

    override val surfaceY: Float
        get() = water

    /**
     * Branches are checked in order, so a next clip of swimming/swim gives 0 whatever the current
     * clip is. The pair swimming/swim to swimming/idle gives 0.5. Any next clip containing
     * home_out, such as home_out/home_out_run, gives 0. Every other pair uses the base blend time.
     */
    override fun getBlendTime(cur: String, next: String): Float = when {
        next == "swimming/float" -> 0f
        next == "swimming/swim_start" -> 0.2f
        next == "swimming/swim" -> 0f
        next == "swimming/run" -> 0.3f
        cur == "swimming/swim" && next == "swimming/idle" -> 0.5f
        next.contains("home_out") -> 0f
        else -> super.getBlendTime(cur, next)
    }

    override val isAvailable: Boolean
        get() = !phase.isRainy() && phase.isWarm()

    override fun startScene() {
        // Captured before any run-state change, so the run-out path and onFinish can restore it.
        // onFinish therefore needs startScene to have run.
        defaultRunProfile = grandpaActor.getRunStateValue()
        getInertia().setMode(SpineActor.InertiaMode.INERTIA)
        splash = village.characterFactory.getGrandpaSplash()
        splashLoop = village.characterFactory.getGrandpaSplashLoop()

        val n = navGraph.point(2).position
        arenaContext.setWorldX(n.x)
        // Grandpa starts just in front of the door; on the run out he is hidden there until
        // HomeRunOutAction makes him visible.
        arenaContext.setWorldZ(n.y + 2f)
        splashSound = getAudioManager().getSoundPool().load("village/village_splash.ogg")
        grandpaActor.setNakedFlowersVariant(grandpaActor.getNakedFlowersVariant())

        // The three entries exclude each other. Without flag 1, nextFloat below 0.7 picks the run
        // out and the rest pick the walk with water testing.
        if (hasFlag(1)) {
            spawnAt(18, 0f, 40f)
            direction = 2
        } else if (RandomSource.nextFloat() < 0.7f) {
            arenaContext.setVisible(false)
            addAction(WaitAction())
            addAction(ItemAction())
            addAction(HomeRunOutAction())
            addAction(AnimCommand("run"))
            // The run state is switched to motionConfig only for the ActivityStep to point 18 and
            // is put back right after it.
            onAction { grandpaActor.setRunState(grandpaActor.motionConfig) }
            addAction(ActivityStep(18, Vector2(-20f, 40f)))
            onAction { grandpaActor.setRunState(defaultRunProfile) }
            addAction(AnimCommand("walk"))
        } else {
            ensureFacing()
            if (navState.isIdle() && !grandpa.isTurning) addAction(BaseScene.StandAction())
            addAction(AnimCommand("walk"))
            addAction(GoCommand(18, Vector2(50f, 40f)))
            addAction(TryWaterAction())
        }
        addAction(JumpAction())
    }

    override fun onFinish() {
        grandpaActor.setRunState(defaultRunProfile)
        grandpaActor.setNakedFlowersVariant(null)
    }

    override fun updateBehavior() {
        if (remainingRepeats == 0) {
            queueWaterEntry()
            return
        }
        // Example: with remainingRepeats at 3, three calls each queue two surface-swim-dive passes
        // and the fourth call queues queueWaterEntry.
        queueSwimLoop()
        remainingRepeats--
    }


    // -- Actions --

    /** Two rounds of surfacing, idling, swimming and diving. */
    private fun queueSwimLoop() {
        // First pass: surface at direction 2
        addAction(WaitAction(rng.nextLong(3000L, 5000L)))
        addAction(SurfaceAction(2))
        addAction(IdleSwimAction(rng.nextInt(1000, 5000)))
        addAction(SwimAction(550))
        addAction(DiveAction())
        // Second pass: surface at direction 1
        addAction(WaitAction(rng.nextLong(3000L, 5000L)))
        addAction(SurfaceAction(1))
        addAction(IdleSwimAction(rng.nextInt(1000, 5000)))
        addAction(SwimAction(120))
        addAction(DiveAction())
    }

    private fun queueWaterEntry() {
        addAction(WaitAction(500L))
        addAction(SurfaceAction(1))
        addAction(ComeAshoreAction())
        onAction { grandpaActor.stopTrack() }
        addAction(GoCommand(2))
        addAction(WaitAction())
        val homeIn = GrandpaActor.HomeInTask(grandpaActor)
        homeIn.setStop(true)
        addAction(homeIn)
        addAction(IdleAction())
    }

    /**
     * Loops swimming/idle on track 0. How long it lasts is left to StepCommand with the given step
     * value.
     */
    inner class IdleSwimAction(step: Int) : StepCommand(step) {
        override val actionName = "idleSwim"

        override fun onStart() {
            getTrackController().playTrack(0, "swimming/idle", true)
        }
    }

    /**
     * Sets direction from stateIndex, plays swimming/float once and fires a one-shot splash at the
     * actor's x, height 10 and z minus 1. It completes when track 0 is empty or complete, and it
     * hides the splash loop on every frame until then.
     */
    inner class SurfaceAction(private val stateIndex: Int) : Action() {
        override val actionName = "surface"

        override fun onStart() {
            direction = stateIndex
            getTrackController().playTrack(0, "swimming/float", false)
            splash.setWorldX(getActor().getWorldX())
            splash.setWorldY(10f)
            splash.setWorldZ(getActor().getWorldZ() - 1f)
            splash.getSpineObject2().state.setAnimation(0, "animation2", false)
        }

        override fun onUpdate(deltaSec: Float) {
            splashLoop.setAlpha(0f)
            val track = spineActor.getTrackEntries()[0]
            if (track == null || track.isComplete()) {
                finish()
            }
        }
    }

    /**
     * Swims from the current x toward nav point 40 plus distance times 1.5624999. For a distance
     * of 550 that offset is about 859.4, and for 120 it is 187.5.
     */
    inner class SwimAction(private val distance: Int) : Action() {
        override val actionName = "swim"

        override fun onStart() {
            targetX = navGraph.point(40).position.x + distance * 1.5624999f
            swimSpeed = targetX - getActor().getWorldX()
            getTrackController().playTrack(0, "swimming/swim_start", true)
            getTrackController().play(0, "swimming/swim", true, true)
            splashLoop.getSpineObject2().setAnimation(0, "animation", true, false)
            splashLoop.setAlpha(0.5f)
            splashLoop.getSpineObject2().setVisible(true)
        }

        override fun onUpdate(deltaSec: Float) {
            // Moves at 80 × 1.5624999, about 125 units per second, times the effective scale. At
            // 0.016 s and scale 1 that is about 2 units per frame, and the splash loop trails
            // about 54.7 units behind.
            getActor().setWorldX(getActor().getWorldX() + sign(swimSpeed) * deltaSec * 80f * 1.5624999f * spineActor.getEffectiveScale())
            splashLoop.setWorldX(getActor().getWorldX() - sign(swimSpeed) * 35f * 1.5624999f)
            splashLoop.setWorldZ(getActor().getWorldZ())
            when {
                // Overshoot is allowed. The action ends on the first frame at or past targetX in
                // the direction of travel, then hides the splash loop.
                swimSpeed > 0 && getActor().getWorldX() >= targetX -> {
                    finish()
                    splashLoop.setAlpha(0f)
                }
                swimSpeed < 0 && getActor().getWorldX() <= targetX -> {
                    finish()
                    splashLoop.setAlpha(0f)
                }
            }
        }
    }

    /**
     * Plays swimming/dive once. It clears the splash's track 0 before queuing its animation2 with
     * a 0.6 s delay, and it completes when grandpa's track 0 is empty or complete.
     */
    inner class DiveAction : Action() {
        override val actionName = "dive"

        override fun onStart() {
            getTrackController().playTrack(0, "swimming/dive", false)
            splash.setWorldX(getActor().getWorldX())
            splash.setWorldY(10f)
            splash.setWorldZ(getActor().getWorldZ() - 1f)
            splash.getSpineObject2().state.clearTrack(0)
            splash.getSpineObject2().state.addAnimation(0, "animation2", false, 0.6f)
        }

        override fun onUpdate(deltaSec: Float) {
            splashLoop.setAlpha(0f)
            val track = spineActor.getTrackEntries()[0]
            if (track == null || track.isComplete()) finish()
        }
    }

    inner class ComeAshoreAction : Action() {
        override val actionName = "comeAshore"

        override fun onStart() {
            // Copies a zero Vector2 into the inertia velocity's x and z, so no swim momentum
            // carries into the climb out.
            val velocity = getInertia().velocity
            val stop = Vector2(0f)
            velocity.x = stop.x
            velocity.z = stop.y
            getTrackController().playTrack(0, "swimming/get_out_of_water", false)
            getTrackController().play(0, "swimming/shake_after_water", false, true)
        }

        override fun onUpdate(deltaSec: Float) {
            val entry = getSpineObject().state.getCurrent(0)
            // The actor moves toward lower x, at 33 × 1.5624999, about 51.6 units per second, only
            // while get_out_of_water is the current clip. During the shake clip the actor stays in
            // place.
            if (entry?.getAnimationName() == "swimming/get_out_of_water") {
                getActor().setWorldX(getActor().getWorldX() - deltaSec * 33f * 1.5624999f)
            }
            val track = spineActor.getTrackEntries()[0]
            // Unlike the other actions, an empty track 0 does not finish this one; only a
            // completed entry does.
            if (track != null && track.isComplete()) finish()
        }
    }

    inner class HomeRunOutAction : Action() {
        override val actionName = "homeRunOut"

        override fun onStart() {
            direction = 2
            val nav = navGraph.point(2).position
            getActor().setWorldX(nav.x)
            getActor().setWorldY(0f)
            getActor().setWorldZ(nav.y)
            // The pseudo depth is fixed while grandpa runs out of the door, and finish resets it
            // to NaN.
            getActor().setPseudoZ(1219f)
            getActor().setVisible(true)
            getTrackController().playTrack(0, "home_out/home_out_run", false)
            village.door.playDoorAnimationDefault("open_home_out_run", delay)
            village.door.playDoorAnimation("idle", delay, true)
        }

        override fun onUpdate(deltaSec: Float) {
            val track = spineActor.getTrackEntries()[0]
            when {
                track == null -> finish()
                track.isComplete() -> finish()
            }
        }

        /**
         * Overridden so the pseudo depth is cleared on every finish path, not only when the
         * run-out track completes.
         */
        override fun finish() {
            super.finish()
            getActor().setPseudoZ(Float.NaN)
        }
    }

    /**
     * Jumps into the river. Plays "jump_after_run" when grandpa is running,
     * otherwise "jump_water".
     *
     * Shows the splash and plays the splash sound once the jump passes a set frame.
     * Completes once the jump track finishes.
     */
    inner class JumpAction : Action() {
        override val actionName = "jump"
        private lateinit var track: SpineTrackEntry
        private var splashDone = false
        private var splashFrame = 0

        @JvmName("isClipRunning")
        private fun isRunning(): Boolean {
            // Reads the clip name on track 0 before the jump clip replaces it. A name containing
            // run selects the running jump.
            val anims = spineActor.getTrackAnimNames()
            return anims[0].contains("run")
        }

        override fun onStart() {
            track = checkNotNull(
                if (isRunning()) {
                    // The running jump splashes earlier, after frame 40 instead of 70. It also
                    // adds a forward inertia push of 1.5 in x, which onUpdate damps toward zero at
                    // rate 2.
                    splashFrame = 40
                    getInertia().add(Vector3(1.5f, 0f, 0f))
                    getTrackController().playAnimation(
                        0,
                        AnimationOptions("swimming/jump_after_run", loop = false, mixDuration = 0f),
                    )
                } else {
                    splashFrame = 70
                    getTrackController().playTrack(
                        0,
                        "swimming/jump_water",
                        false,
                    )
                }
            )
        }

        override fun onUpdate(deltaSec: Float) {
            val frame = track.getCurrentFrame()
            getInertia().dampTo(Vector2(0f), 2f, deltaSec)
            // splashDone limits the splash and its sound to one trigger per jump. The splash is
            // placed 250 units ahead of the actor in x.
            if (!splashDone && frame > splashFrame) {
                splashDone = true
                splash.setWorldX(getActor().getWorldX() + 250f)
                splash.setWorldY(10f)
                splash.setWorldZ(getActor().getWorldZ())
                splash.setVisible(true)
                splash.getSpineObject2().setAnimation(0, "animation", false, false)
                arenaSounds.playClip(splashSound)
            }
            if (track.isComplete()) {
                // On completion the actor's x is advanced by 234.37498 before finishing, so the
                // following actions start from that shifted x.
                getActor().setWorldX(getActor().getWorldX() + 234.37498f)
                finish()
            }
        }
    }

    inner class TryWaterAction : Action() {
        override val actionName = "try_water"

        override fun onStart() {
            // A fair coin picks one of the two water-testing clips. The action finishes like the
            // other one-shot actions, when track 0 is empty or complete.
            if (rng.nextBoolean()) {
                getTrackController().playTrack(0, "swimming/testing_water", false)
            } else {
                getTrackController().playTrack(0, "swimming/testing_water2", false)
            }
        }

        override fun onUpdate(deltaSec: Float) {
            splashLoop.setAlpha(0f)
            val track = spineActor.getTrackEntries()[0]
            if (track == null || track.isComplete()) finish()
        }
    }

    companion object
}
