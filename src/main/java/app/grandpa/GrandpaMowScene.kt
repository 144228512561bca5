/*
 * Runs the grandpa lawn-mowing scene as a queue of commands. startSequence places grandpa and
 * queues the mower being taken out. updateBehavior then queues the next batch: start a line, turn
 * at a line's end, keep mowing with an optional sweat pause, or play the finish once `finished` is
 * set or 180 seconds have passed. The inner actions share scene state: mowerShown, startPosition
 * and lastPosition. MowAction loops the mow animation and moves grandpa until he has covered its
 * count of world units, while computeMowSpeed, installed as the speed resolver, gives him speed
 * only in one window of the mow cycle.
 */
package app.grandpa

import spine.actor.AnimationOptions
import geom.Direction
import app.command.ActivityStep
import app.command.StopAction
import app.command.WaitAction
import util.Helpers
import geom.Vector2
import text.Formatter
import app.command.EndCommand
import arena.EventBus
import action.Action
import action.Animation
import kotlin.math.abs
import kotlin.math.sqrt
import rs.core.MpLogger
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry

class GrandpaMowScene : BaseScene("grandpa_mow"), EventBus.Listener {
    override fun onEvent(e: Any?) {
        this.onSceneEvent(e as EventBus.Event)
    }

    fun onSceneEvent(value: EventBus.Event) {
    }

    companion object {
        /**
         * Names of the mowing sounds; each play picks one at random with Helpers.pick and appends
         * ".ogg".
         */
        private val mowSounds: Array<String> = Formatter.generateNames("mow_", 5, 1)
    }

    /**
     * Shows the mower when mustShow is true and hides it otherwise, then finishes within the same
     * activate call.
     */
    inner class ShowMowerAction(
        private val mustShow: Boolean
    ) : Action() {
        override val label: String = "showMower"

        override fun activate() {
            this@GrandpaMowScene.updateMower(this.mustShow)
            done()
        }
    }

    /**
     * Mows along the current direction until grandpa is count world units from where the action
     * started, or until the scene finishes or passes 180 seconds.
     */
    inner class MowAction(private val count: Int) : Action() {
        override val label: String = "mows(" + this.count + ")"

        override fun activate() {
            // Records the line's starting point for update's distance check: with count 150 and a
            // start at x = 400, the action ends once worldX reaches 550 or 250.
            this@GrandpaMowScene.startPosition = this@GrandpaMowScene.currentPosition
            val ao = AnimationOptions(
                "mow/mow",
                true,
                mixDuration = 0.0f
            )
            // Track 0 with looping on and no mix, so the mow cycle repeats until another animation
            // replaces it.
            val trackEntry = this@GrandpaMowScene.trackPlayer.setAnimation(0, ao)

            this@GrandpaMowScene.soundPool.play(
                Helpers.pick(mowSounds) + ".ogg",
                volume = 1.0f
            )
            // The first sound is played before this check, so a null track entry still plays one
            // sound before the exception.
            if (trackEntry == null) {
                throw IllegalStateException("Required value was null.")
            }
            // Event type 3 plays another mowing sound
            trackEntry.setListener { _: SpineAnimationState, type: Int, _: SpineTrackEntry, _: String ->
                if (type == 3) {
                    this@GrandpaMowScene.soundPool.play(
                        Helpers.pick(mowSounds) + ".ogg",
                        volume = 1.0f
                    )
                }
            }
        }

        override fun update(dt: Float) {
            val direction = Direction.sign(this@GrandpaMowScene.directionMode)
            val walkSpeed = this@GrandpaMowScene.character.getWalkSpeed()

            // The fallback speed of 6 applies when the walk speed is zero or less; otherwise the
            // command factory's speed is used.
            var speed = 6.0f
            if (walkSpeed > 0.0f) {
                speed = this@GrandpaMowScene.commandFactory.getSpeed()
            }
            // Movement is along x only, scaled by the walk speed and the direction's sign, so a
            // walk speed of 0 gives a zero move vector.
            this@GrandpaMowScene.commandFactory.moveTo(Vector2(walkSpeed * direction, 0.0f), speed, dt)

            // The absolute value lets the same count check work whichever way grandpa is mowing.
            val distance = abs(actor.worldX - this@GrandpaMowScene.startPosition.toArray()[0])
            // The 180-second limit matches updateBehavior's finish check, so a running mow ends
            // when the finish is due.
            if (this@GrandpaMowScene.finished ||
                this@GrandpaMowScene.elapsedSeconds > 180.0f ||
                distance >= this.count
            ) {
                done()
            }
        }
    }

    /**
     * Marks where a line begins; updateBehavior measures deltaX from this point to decide when to
     * turn.
     */
    inner class BeginLineAction : Action() {
        override val label: String = "beginLine"

        override fun activate() {
            this@GrandpaMowScene.lastPosition = this@GrandpaMowScene.currentPosition
            done()
        }
    }

    /**
     * When true, MowAction ends and updateBehavior queues the finish sequence.
     */
    private var finished = false
    /**
     * Changed only by updateMower; createMowerCommand and mower.isAttached read it.
     */
    private var mowerShown = false
    /**
     * Null until onEnter starts the loop; onExit stops it.
     */
    private var mowerLoop: sound.SoundClip? = null

    /** How much of the lawn is mown: the share of the 180 s of mowing that has passed. */
    private val mowProgress = object {
        // At 90 seconds this gives 0.5, and from 180 seconds on it stays at 1.
        fun fraction(): Float = kotlin.math.min(1f, elapsedSeconds / 180f)

        fun isDone(): Boolean = fraction() >= 1f
    }

    /** The mower prop grandpa pushes. */
    private val mower = object {
        // Reports the mowerShown flag, not whether the props exist.
        fun isAttached(): Boolean = mowerShown

        // angle and rotation are summed and alpha's absolute value is used, so the -1 passed by
        // updateMower arrives as 1.
        fun showMower(layer: Int, count: Int, name: String, skin: String?, rotation: Float, alpha: Float,
                      offset: Vector2, position: Vector2, spread: Float, angle: Float) {
            grandpa.spawnProps(layer, count, name, skin, angle + rotation, kotlin.math.abs(alpha), offset, position, spread)
        }

        fun hideMower(name: String) {
            grandpa.removeProps(name)
        }
    }

    /** Takes out the mower when it is put away, and puts it away when it is out. */
    private fun createMowerCommand(): Action = ShowMowerAction(!mowerShown)
    /**
     * Set by MowAction.activate at the start of each mow.
     */
    private var startPosition: Vector2 = Vector2(0.0f, 0.0f)
    private var lastPosition = Vector2(0.0f, 0.0f)

    override fun startSequence() {
        directionMode = 1
        // Routes walk-speed lookups through computeMowSpeed for this scene.
        character.setSpeedResolver { name: String, speed: Float ->
            this@GrandpaMowScene.computeMowSpeed(name, speed)
        }

        // delta falls between 0.4 and 0.6.
        val delta = (rng.nextFloat() * 0.2f + 0.4f)
        // For nav points 0 and 2 at (0, 0) and (100, 0) with delta 0.5, dv is (-50, 0).
        val dv = nav.pointAt(0).copy().minus(nav.pointAt(2).copy()).times(delta)
        // When isBusy(1) is true, only spawnAtOffset runs: no intro and no mower commands are
        // queued.
        if (isBusy(1)) {
            spawnAtOffset(2, dv)
            directionMode = 1
            return
        }

        // A one-in-five chance, and only while MpLogger.rd is false.
        if (rng.nextInt(5) == 0 && !MpLogger.rd) {
            scheduleIntro()
        }

        addCommand(ShowMowerAction(true))
        cancelCommand()
        // The step is offset by the same dv as the busy-case spawn.
        val step = ActivityStep(2)
        step.offset = Vector2(dv)
        addCommand(step)
    }

    /**
     * Queues the "forgot something" routine: stop, play the animation, face direction 1, wait,
     * toggle the mower, then wait 1000 ms.
     */
    private fun scheduleIntro() {
        cancelCommand()

        // IntroStep goes first only when mowing progress is complete and the mower is not out.
        if (this.mowProgress.isDone() && !this.mower.isAttached()) {
            addCommand(IntroStep())
        }
        addCommand(StopAction())
        addCommand(Animation("mini_scene/forgot_something"))
        addCommand(DirectionAction(1))
        addCommand(WaitAction())
        addCommand(this.createMowerCommand())
        addCommand(WaitAction(1000L))
    }

    /**
     * Returns grandpa's speed for the mow loop from its phase, and NaN for any animation other
     * than "mow/mow".
     */
    private fun computeMowSpeed(anim: String, speed: Float): Float {
        val te = this.spineObject.state.getCurrent(0)
            ?: throw IllegalStateException("Required value was null.")

        // t is the phase within the current loop: trackTime 1.7 with duration 1.0 gives 0.7, which
        // is inside the window. A zero duration makes t NaN, so both bounds fail and 0 is
        // returned.
        val t = (te.trackTime / te.trackDuration) % 1.0f
        if (anim == "mow/mow") {
            if (t >= 0.59574467f && t <= 0.85106385f) {
                // Scaled by the projected scale, so the push speed follows grandpa's on-screen
                // size.
                return this.character.getProjectedScale() * 0.2f
            }
            return 0.0f
        }

        return Float.NaN
    }

    override fun onEnter() {
        super.onEnter()
        mowerLoop = landscape.soundPlayer.playLoop("grandpa", "mower", "animation", 1.0f)
    }

    /**
     * Removes the listener, hides the mower and stops the mower loop in that order.
     */
    override fun onExit() {
        super.onExit()
        eventBus.removeListener(this)
        updateMower(false)
        mowerLoop?.stop()
    }

    /**
     * The scene is allowed only in summer or autumn.
     */
    override fun isSeasonalAllowed(): Boolean {
        return getSeason() == "summer" || getSeason() == "autumn"
    }

    override fun updateBehavior() {
        // True only while track 0 plays "mow/mow".
        val mowing = setOf("mow/mow").contains(this.character.trackAnimNames[0])

        // The finish shows the mower, steps away, waits, toggles the mower and ends the scene.
        if (this.finished || this.elapsedSeconds > 180.0f) {
            addCommand(Animation("mow/mow_finish2"))
            addCommand(ShowMowerAction(true))
            addCommand(ActivityStep(2))
            addCommand(WaitAction())
            // Built while the ShowMowerAction(true) above has not run yet, so the toggle uses
            // mowerShown as it is now.
            addCommand(this.createMowerCommand())
            addCommand(EndCommand())
            return
        }

        // The chance of sweating is sqrt(1 - progress): at 135 seconds the progress is 0.75 and
        // the chance is sqrt(0.25) = 0.5.
        val fraction = 1.0f - this.mowProgress.fraction()
        val sweat =
            rng.nextFloat() < sqrt(fraction) && !MpLogger.rd

        if (mowing) {
            // The distance travelled since BeginLineAction last ran.
            val deltaX = this.actor.worldX - this.lastPosition.toArray()[0]
            // More than 125 units to the right (deltaX 150, say) starts a new line facing
            // direction 1.
            if (deltaX > 0.0f && abs(deltaX) > 125.0f) {
                if (sweat) {
                    addCommand(Animation("mow/mow_sweat"))
                }
                addCommand(DirectionAction(1))
                addCommand(BeginLineAction())
                addCommand(MowAction(150))
                return
            }

            // More than 125 units to the left starts a new line facing direction 2.
            if (deltaX < 0.0f && abs(deltaX) > 125.0f) {
                if (sweat) {
                    addCommand(Animation("mow/mow_sweat"))
                }
                addCommand(DirectionAction(2))
                addCommand(BeginLineAction())
                addCommand(MowAction(150))
                return
            }

            // Within 125 units grandpa keeps to the current line. A sweat splits the 150 units
            // into two 75-unit mows around the sweat animation.
            if (sweat) {
                addCommand(MowAction(75))
                addCommand(Animation("mow/mow_sweat"))
                addCommand(MowAction(75))
            } else {
                addCommand(MowAction(150))
            }
            return
        }

        // When grandpa is not mowing, this queues ShowMowerAction(false), the start animation and
        // a new line before mowing.
        addCommand(ShowMowerAction(false))
        addCommand(Animation("mow/mow_start2"))
        addCommand(BeginLineAction())

        if (sweat) {
            addCommand(MowAction(75))
            addCommand(Animation("mow/mow_sweat"))
            addCommand(MowAction(75))
        } else {
            addCommand(MowAction(150))
        }
    }

    /**
     * Sets the flag first, then spawns or removes the props named "mower".
     */
    private fun updateMower(visible: Boolean) {
        this.mowerShown = visible
        if (visible) {
            // The offset (-30, 90) is rotated by -162, the negative of the 162 angle passed below.
            val offset = Vector2(-30.0f, 90.0f).rotate(-162.0f)
            this.mower.showMower(
                1,
                1,
                "mower",
                null,
                0.0f,
                -1.0f,
                offset,
                Vector2(0.0f),
                0.0f,
                162.0f
            )
        } else {
            this.mower.hideMower("mower")
        }
    }

    /**
     * In the backoff state the mowing animations map to "mow/rotation", and the forgot/finish ones
     * map to "rotation/0". Outside backoff these four return null, and every other name is left to
     * the base class.
     */
    override fun getWalkAnim(
        animation: String,
        isBackoffState: Boolean
    ): String? {
        val value = when (animation) {
            "walk/0",
            "mow/mow",
            "mow/mow_sweat" -> {
                if (isBackoffState) "mow/rotation" else null
            }
            "mini_scene/forgot_something",
            "mow/mow_finish2" -> {
                if (isBackoffState) "rotation/0" else null
            }
            else -> super.getWalkAnim(animation, isBackoffState)
        }
        return value
    }

    /**
     * The checks run in order, so a change from "mow/mow_finish2" to "mow/mow_start2" takes 0.1,
     * not 0.
     */
    override fun getTransitionTime(currentAnimation: String, nextAnimation: String): Float {
        if (setOf("mow/mow_finish2").contains(currentAnimation)) {
            return 0.1f
        }

        if (setOf("mow/mow_start2").contains(nextAnimation)) {
            return 0.0f
        }

        return super.getTransitionTime(currentAnimation, nextAnimation)
    }
}
