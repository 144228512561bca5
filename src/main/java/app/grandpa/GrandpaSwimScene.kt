package app.grandpa

import action.Action
import app.command.ActivityStep
import app.command.GoCommand
import app.command.WaitAction
import arena.IdleAction
import kotlin.math.sign
import math.Vector2
import math.Vector3
import motion.SpeedConfig
import random.RandomSource
import rs.lib.mp.spine.SpineTrackEntry
import sound.SoundClip
import spine.actor.AnimationOptions
import spine.actor.SpineActor
import app.command.WaitCommand

/**
 * Grandpa jumps into the river, swims back and forth a few times,
 * then comes ashore and goes home.
 */
class GrandpaSwimScene : BaseScene("grandpa_swimming") {

    private var swimSpeed = 0f
    private var targetX = 0f
    lateinit var splash: SpineActor
    lateinit var splashLoop: SpineActor
    private lateinit var splashSound: SoundClip
    private lateinit var defaultRunProfile: SpeedConfig
    /**
     * Sets the number of extra swim loops, from 2 to 4. Each loop holds two laps. updateBehavior
     * counts it down, and the scene goes ashore once it reaches zero.
     */
    private var remainingRepeats = RandomSource.nextInt(2, 5)

    override fun getTransitionDelay(cur: String, next: String): Float = when {
        // Float, swim and the home-out clips cut in without blending, so the splash effects line
        // up with the first frame.
        next == "swimming/float" -> 0f
        next == "swimming/swim_start" -> 0.2f
        next == "swimming/swim" -> 0f
        next == "swimming/run" -> 0.3f
        cur == "swimming/swim" && next == "swimming/idle" -> 0.5f
        next.contains("home_out") -> 0f
        else -> super.getTransitionDelay(cur, next)
    }

    override fun isAvailable(): Boolean =
        !getLandscape().context.weather.isRaining() && getLandscape().context.weather.isWarm()

    override fun onStart() {
        // The run profile is saved before any change, so resetActor and the run branch can restore
        // it.
        defaultRunProfile = grandpaActor.runState
        getCommandFactory().setInertiaMode(SpineActor.InertiaMode.INERTIA)
        splash = villageArena.characterFactory.getGrandpaWaterSplash()
        splashLoop = villageArena.characterFactory.getGrandpaWaterPluh()

        val n = nav.getNode(2).position
        actor.worldX = n.x
        // Grandpa starts hidden just in front of the door. HomeRunOutAction or a later action
        // makes him visible.
        actor.worldZ = n.y + 2f
        actor.isVisible = false
        splashSound = loadSound("village/village_splash.ogg")
        grandpaActor.currentSkin = grandpaActor.getNakedFlowersVariant()

        if (hasFlag(1)) {
            spawn(18, 0f, 40f)
            direction3 = 2
        } else if (RandomSource.nextFloat() < 0.7f) {
            addAction(WaitAction())
            addAction(HomeRunOutAction())
            onAction { startRunning() }
            // The faster motion config is applied only for the run to the river, then the saved
            // profile is put back.
            onAction { grandpaActor.setRunState(grandpaActor.motionConfig) }
            addAction(ActivityStep(18).apply { offset = Vector2(-20f, 40f) })
            onAction { grandpaActor.setRunState(defaultRunProfile) }
            onAction { startWalking() }
        } else {
            if (isActorIdle()) addAction(BaseScene.StandAction())
            onAction { startWalking() }
            addAction(GoCommand(18, Vector2(50f, 40f)))
            addAction(TryWaterAction())
        }
        addAction(JumpAction())
    }

    override fun onFinish() {
        if (this::defaultRunProfile.isInitialized) grandpaActor.setRunState(defaultRunProfile)
        grandpaActor.currentSkin = null
    }

    override fun onThinkStep() {
        // When the repeats are used up, the exit sequence is queued. No further loops follow.
        if (remainingRepeats == 0) {
            queueWaterEntry()
            return
        }
        queueSwimLoop()
        remainingRepeats--
    }


    // -- Actions --

    /** Two rounds of surfacing, idling, swimming and diving. */
    private fun queueSwimLoop() {
        // First pass: surface at direction 2
        addAction(WaitCommand(getRandom().nextLong(3000L, 5000L)))
        addAction(SurfaceAction(2))
        addAction(IdleSwimAction(getRandom().nextInt(1000, 5000)))
        // Target offsets from nav point 40: 550 lands on the far side, 120 lands near it. The swim
        // direction comes from where the actor stands.
        addAction(SwimAction(550))
        addAction(DiveAction())
        // Second pass: surface at direction 1
        addAction(WaitCommand(getRandom().nextLong(3000L, 5000L)))
        addAction(SurfaceAction(1))
        addAction(IdleSwimAction(getRandom().nextInt(1000, 5000)))
        addAction(SwimAction(120))
        addAction(DiveAction())
    }

    private fun queueWaterEntry() {
        addAction(WaitCommand(500L))
        addAction(SurfaceAction(1))
        addAction(ComeAshoreAction())
        onAction { stopAnimation() }
        addAction(GoCommand(2))
        addAction(WaitAction())
        // Walks home and stops inside. IdleAction then ends the activity.
        val homeIn = GrandpaActor.HomeInTask(grandpaActor)
        homeIn.setStop(true)
        addAction(homeIn)
        addAction(IdleAction())
    }

    inner class IdleSwimAction(step: Int) : WaitAction(step.toLong()) {
        override val name = "idleSwim"

        override fun onStart() {
            getTrackController().play(0, "swimming/idle", true)
        }
    }

    inner class SurfaceAction(private val stateIndex: Int) : Action() {
        override val name = "surface"

        override fun onStart() {
            direction3 = stateIndex
            getTrackController().play(0, "swimming/float", false)
            splash.setWorldX(grandpa.getWorldX())
            splash.setWorldY(10f)
            splash.setWorldZ(grandpa.getWorldZ() - 1f)
            // A one-shot splash plays at the surfacing spot. It is offset 1 unit in Z so it draws
            // in front of grandpa.
            splash.getSpineObject2().setAnimation(0, "animation2", false)
        }

        override fun onUpdate(deltaSec: Float) {
            // Keeps the looping wake hidden while grandpa is not swimming.
            splashLoop.setAlpha(0f)
            val track = spineActor.trackEntries[0]
            if (track == null || track.isComplete()) {
                finish()
            }
        }
    }

    inner class SwimAction(private val distance: Int) : Action() {
        override val name = "swim"

        override fun onStart() {
            // 1.5624999 is the same scale factor used for every world distance in this scene. For
            // example, distance 120 gives targetX = point40.x + 187.5.
            targetX = nav.getNode(40).position.x + distance * 1.5624999f
            // Only the sign is used, as the swim direction. The magnitude does not set the speed.
            swimSpeed = targetX - grandpa.getWorldX()
            getTrackController().play(0, "swimming/swim_start", true)
            getTrackController().queue(0, "swimming/swim", true)
            splashLoop.getSpineObject2().setAnimation(0, "animation", true, false)
            splashLoop.setAlpha(0.5f)
            splashLoop.getSpineObject2().setVisible(true)
        }

        override fun onUpdate(deltaSec: Float) {
            // Moves at 80 scaled units per second, multiplied by the actor's effective scale. The
            // wake trails 35 scaled units behind.
            grandpa.setWorldX(grandpa.getWorldX() + sign(swimSpeed) * deltaSec * 80f * 1.5624999f * spineActor.getEffectiveScale())
            splashLoop.setWorldX(grandpa.getWorldX() - sign(swimSpeed) * 35f * 1.5624999f)
            splashLoop.setWorldZ(grandpa.getWorldZ())
            when {
                // Finishes on reaching or overshooting the target. A zero swimSpeed never matches
                // either branch, so the action never finishes.
                swimSpeed > 0 && grandpa.getWorldX() >= targetX -> {
                    finish()
                    splashLoop.setAlpha(0f)
                }
                swimSpeed < 0 && grandpa.getWorldX() <= targetX -> {
                    finish()
                    splashLoop.setAlpha(0f)
                }
            }
        }
    }

    inner class DiveAction : Action() {
        override val name = "dive"

        override fun onStart() {
            getTrackController().play(0, "swimming/dive", false)
            splash.setWorldX(grandpa.getWorldX())
            splash.setWorldY(10f)
            splash.setWorldZ(grandpa.getWorldZ() - 1f)
            splash.getSpineObject2().state.clearTrack(0)
            // The splash is delayed 0.6 s so it lines up with the moment grandpa goes under.
            splash.getSpineObject2().state.addAnimation(0, "animation2", false, 0.6f)
        }

        override fun onUpdate(deltaSec: Float) {
            splashLoop.setAlpha(0f)
            val track = spineActor.trackEntries[0]
            if (track == null || track.isComplete()) finish()
        }
    }

    inner class ComeAshoreAction : Action() {
        override val name = "comeAshore"

        override fun onStart() {
            // Horizontal inertia is zeroed so the drift left over from swimming does not carry him
            // while he climbs out.
            getCommandFactory().setVector(Vector3(0f, 0f, 0f))
            getTrackController().play(0, "swimming/get_out_of_water", false)
            getTrackController().queue(0, "swimming/shake_after_water", false)
        }

        override fun onUpdate(deltaSec: Float) {
            val entry = getSpineObject().state.getCurrent(0)
            if (entry?.getAnimationName() == "swimming/get_out_of_water") {
                // Moves him left at 33 scaled units per second, only while the climb-out clip is
                // the current one.
                grandpa.setWorldX(grandpa.getWorldX() - deltaSec * 33f * 1.5624999f)
            }
            val track = spineActor.trackEntries[0]
            if (track != null && track.isComplete()) finish()
        }
    }

    inner class HomeRunOutAction : Action() {
        override val name = "homeRunOut"

        override fun onStart() {
            direction3 = 2
            val nav = nav.getNode(2).position
            grandpa.setWorldX(nav.x)
            grandpa.setWorldY(0f)
            grandpa.setWorldZ(nav.y)
            // A fixed pseudo-Z draws him correctly in front of the door while he runs out. finish
            // resets it to NaN.
            grandpa.setPseudoZ(1219f)
            grandpa.setVisible(true)
            getTrackController().play(0, "home_out/home_out_run", false)
            // The door opens in sync with the run-out, using the same delay.
            villageArena.door.playDoorAnimation("open_home_out_run", getSpeedFactor())
            villageArena.door.playDoorAnimation("idle", getSpeedFactor(), true)
        }

        override fun onUpdate(deltaSec: Float) {
            val track = spineActor.trackEntries[0]
            when {
                track == null -> finish()
                track.isComplete() -> finish()
            }
        }

        /**
         * Overridden so the pseudo-Z is cleared however the action ends.
         */
        override fun doFinish() {
            grandpa.setPseudoZ(Float.NaN)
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
        override val name = "jump"
        private lateinit var track: SpineTrackEntry
        private var splashDone = false
        private var splashFrame = 0

        private fun isRunning(): Boolean {
            val anims = spineActor.trackAnimNames
            // Reads the current animation on track 0. This must run before onStart replaces it.
            return anims[0].contains("run")
        }

        override fun onStart() {
            // A null track entry from the track controller fails fast here.
            track = checkNotNull(
                if (isRunning()) {
                    splashFrame = 40
                    // A running jump adds a forward push. onUpdate damps it back to zero.
                    getCommandFactory().setVector(Vector3(1.5f, 0f, 0f))
                    getTrackController().playAnimation(
                        0,
                        AnimationOptions("swimming/jump_after_run", loop = false, mixDuration = 0f),
                    )
                } else {
                    splashFrame = 70
                    getTrackController().play(
                        0,
                        "swimming/jump_water",
                        false,
                    )
                }
            )
        }

        override fun onUpdate(deltaSec: Float) {
            val frame = track.trackTime * 30f
            val v = getCommandFactory().getVector()
            val damp = kotlin.math.exp(-2f * deltaSec)
            getCommandFactory().setVector(Vector3(v.x * damp, v.y * damp, v.z * damp))
            // The splash fires once, at frame 40 after a run or frame 70 from standing. It appears
            // 250 units ahead, where he lands.
            if (!splashDone && frame > splashFrame) {
                splashDone = true
                splash.setWorldX(grandpa.getWorldX() + 250f)
                splash.setWorldY(10f)
                splash.setWorldZ(grandpa.getWorldZ())
                splash.setVisible(true)
                splash.getSpineObject2().setAnimation(0, "animation", false, false)
                arenaSoundPlayer.configureSound(splashSound)
            }
            if (track.isComplete()) {
                // When the jump clip ends, the actor is moved to match the clip's end pose.
                // 234.37498 is 150 × 1.5624999.
                grandpa.setWorldX(grandpa.getWorldX() + 234.37498f)
                finish()
            }
        }
    }

    inner class TryWaterAction : Action() {
        override val name = "try_water"

        override fun onStart() {
            if (getRandom().nextBoolean()) {
                getTrackController().play(0, "swimming/testing_water", false)
            } else {
                getTrackController().play(0, "swimming/testing_water2", false)
            }
        }

        override fun onUpdate(deltaSec: Float) {
            splashLoop.setAlpha(0f)
            val track = spineActor.trackEntries[0]
            if (track == null || track.isComplete()) finish()
        }
    }

    companion object
}
