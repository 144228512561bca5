/*
 * Runs one short grandpa scene picked by `variant`, which indexes a table of action classes in
 * doStart. The four door actions play in place at nav point 2. FeedChicken instead walks a nav
 * path out, feeds, walks the same nodes back and exits. Actions come from stateFactory, filled in
 * init, so doStart can build any class in the table. Door actions extend TimedAction: it shows
 * grandpa at the door, plays his and the door's animations, and hides him when track 0 completes.
 * PeepOutCandle also recomputes candle lighting every frame.
 */
package app.grandpa

import app.command.ActivityStep
import app.command.WaitAction
import arena.IdleAction
import color.ColorTransforms
import util.MathUtil
import kotlin.reflect.KClass
import geom.ColorTransform
import geom.Easing
import math.Rgb
import geom.Vector2
import action.Action
import script.StateFactory

class GrandpaSingleAction(
    private val variant: Int
) : BaseScene("grandpa_single_action") {

    private val stateFactory = StateFactory()

    // Chickens are fed only once per feeding animation
    private var feedPending = true

    /**
     * Animations listed here make resolveRotationAnimation return "rotation/0" instead of the base
     * class's choice.
     */
    private val forceRotationAnims = arrayOf(
        "mini_scene/shake_ones_fist",
        "feed_chicken",
        "schaman",
        "mini_scene/go_out_with_a_gun",
        "mini_scene/peep_out",
        "mini_scene/peep_out_candle"
    )

    /**
     * Registers every class that appears in the doStart states table, so stateFactory.create has a
     * constructor for each.
     */
    init {
        stateFactory.register(ShakeFist::class) { ShakeFist() }
        stateFactory.register(FeedChicken::class) { FeedChicken() }
        stateFactory.register(GoOutWithGun::class) { GoOutWithGun() }
        stateFactory.register(PeepOut::class) { PeepOut() }
        stateFactory.register(PeepOutCandle::class) { PeepOutCandle() }
    }

    override fun getScaleFactor(): Float {
            // Variants 0 and 3 map to ShakeFist and GoOutWithGun in doStart's table; every other
            // variant returns 0.
            if (variant == 0 || variant == 3) {
                return 0.1f
            }
            return 0f
    }

    override fun onThinkStep() {
    }

    override fun doStart() {
        // The actor starts at nav point 2, shifted by 2 on z; the door actions move grandpa again
        // in their own onStart.
        val farmPoint = getNav().point(2).position()
        getActor().worldX = farmPoint.values()[0]
        getActor().worldZ = 2f + farmPoint.values()[1]

        val pointIndices = listOf(9, 0, 1, 3)
        val states: Array<KClass<out Action>> = arrayOf(
            ShakeFist::class,
            FeedChicken::class,
            FeedChicken::class,
            GoOutWithGun::class,
            PeepOut::class,
            PeepOutCandle::class
        )
        // Indexed directly, so a variant outside 0..5 throws ArrayIndexOutOfBoundsException;
        // variants 1 and 2 both give FeedChicken.
        val state = states[variant]

        // Door scenes play in place from the farm point with the flowered skin and skip the walk
        // out and back; grandpa is hidden inside until the door opens.
        if (state in listOf(ShakeFist::class, GoOutWithGun::class, PeepOut::class, PeepOutCandle::class)) {
            // TimedAction.onStart makes grandpa visible again when its animation starts.
            getActor().setVisible(false)
            getBody().setSkin("naked_flowers")
            addCommand(stateFactory.create(state))
        } else {
            val pointIndex = pointIndices.random()
            // FeedChicken routes to point 20; any other state would route to a random entry of
            // pointIndices.
            val routePoint = if (state == FeedChicken::class) 20 else pointIndex
            val path = getNav().findPath(getWorldPosition(), routePoint)
            prepareWalk()

            // The outbound walk starts at index 1, and the return runs from size-2 down to 0. For
            // a 4-node path that gives steps 1,2,3 out and 2,1,0 back, so the node where the
            // action plays is not repeated.
            for (i in 1 until path.size) {
                addCommand(ActivityStep(path[i]))
            }

            addCommand(stateFactory.create(state))
            if (state == FeedChicken::class) {
                // A second FeedChicken is queued, so the feeding animation plays twice, and each
                // play feeds at most once.
                addCommand(FeedChicken())
            }

            for (i in path.size - 2 downTo 0) {
                addCommand(ActivityStep(path[i]))
            }

            addCommand(WaitAction())
            addCommand(createExitAction())
        }
        // Queued in both branches, after the door action or after the exit action.
        addCommand(IdleAction())
    }

    override fun resolveRotationAnimation(walkAnim: String, isCamera: Boolean): String {
        if (walkAnim in forceRotationAnims) {
            return "rotation/0"
        }
        return super.resolveRotationAnimation(walkAnim, isCamera)
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        // Switching to any of the four door animations uses no delay; every other pair uses the
        // base delay.
        if (next == "mini_scene/shake_ones_fist") {
            return 0f
        }
        if (next == "mini_scene/go_out_with_a_gun") {
            return 0f
        }
        if (next == "mini_scene/peep_out") {
            return 0f
        }
        if (next == "mini_scene/peep_out_candle") {
            return 0f
        }
        return super.getTransitionDelay(cur, next)
    }

    /**
     * `anim` plays on grandpa's track 0 and `doorName` plays on the yard door; subclasses supply
     * only these two names and a label.
     */
    abstract inner class TimedAction(
        private val anim: String,
        private val doorName: String
    ) : Action() {
        override fun onStart() {
            val farmPoint = getNav().point(2).position()
            // Grandpa starts 100 units left of nav point 2 and 25 units low, with the same +2 z
            // shift used in doStart.
            grandpa.worldX = farmPoint.values()[0] - 100f
            grandpa.worldY = -25f
            grandpa.worldZ = 2f + farmPoint.values()[1]
            direction3 = 2
            grandpa.setVisible(true)
            grandpa.setPseudoZ(1219f)
            getTrackController().trackNames()[0] = ""
            getScriptHelper().setAnimation(0, anim, false)
            // The door plays its named animation, then the queued idle.
            getYard().getDoor().playDoorAnimation(doorName, getSpeedFactor())
            getYard().getDoor().queueDoorAnimation("idle", getSpeedFactor(), true)
            val offset = getCommandFactory().offset()
            val zero = Vector2(0f)
            // Only components 0 and 2 of the offset are overwritten, both with 0 from the zero
            // vector; component 1 is left as it was.
            offset.values()[0] = zero.values()[0]
            offset.values()[2] = zero.values()[1]
        }

        override fun onUpdate(delta: Float) {
            val entry = getTrackController().trackEntries()[0]
            // Waits while track 0 still has an unfinished entry; a missing entry counts as
            // finished.
            if (entry != null && !entry.isComplete) {
                return
            }

            val farmPoint = getNav().point(2).position()
            grandpa.worldX = farmPoint.values()[0]
            grandpa.worldY = 0f
            // z goes back to the farm point without the +2 shift.
            grandpa.worldZ = farmPoint.values()[1]
            grandpa.setVisible(false)
            grandpa.exited()
            finish()
        }
    }

    inner class ShakeFist : TimedAction("mini_scene/shake_ones_fist", "shake one's fist") {
        override val label: String
            get() = "fist"
    }

    inner class FeedChicken : Action() {
        override val label: String
            get() = "feedChicken"

        override fun onStart() {
            feedPending = true
            getScriptHelper().setAnimation(0, "feed_chicken", false)
        }

        override fun onUpdate(delta: Float) {
            val entry = getTrackController().trackEntries()[0]
            // Feeds 25 once the animation passes 15% of its length. For example, a 2 s track feeds
            // after 0.3 s, and the flag blocks later frames.
            if (feedPending && entry != null && entry.trackTime / entry.trackDuration > 0.15f) {
                getYard().getChickens().feed(25)
                feedPending = false
            }
            finishOnTrackEnd(0, delta)
        }
    }

    inner class GoOutWithGun : TimedAction("mini_scene/go_out_with_a_gun", "go out with a gun") {
        override val label: String
            get() = "gun"
    }

    inner class PeepOut : TimedAction("mini_scene/peep_out", "peep_out") {
        override val label: String
            get() = "peepOut"
    }

    inner class PeepOutCandle : TimedAction("mini_scene/peep_out_candle", "peep_out_candle") {

        /**
         * Overrides TimedAction.onUpdate. A missing entry finishes at once without hiding grandpa,
         * and completion also resets the colour transform so the candle tint does not carry over.
         */
        override fun onUpdate(delta: Float) {
            val entry = getTrackController().trackEntries()[0]
            if (entry == null) {
                finish()
                return
            }

            if (entry.isComplete) {
                val farmPoint = getNav().point(2).position()
                grandpa.worldX = farmPoint.values()[0]
                grandpa.worldY = 0f
                grandpa.worldZ = farmPoint.values()[1]
                grandpa.setVisible(false)
                grandpa.exited()
                resetColorTransform()
                finish()
                return
            }

            // Candle light fades in and out with the animation and flickers over time
            val stage = entry.trackTime / entry.trackDuration
            // The first factor ramps from 0 to 1 over stage 0..0.118; the second, with its edges
            // reversed, ramps back toward 0 over 0.895..1. At stage 0.5 both are 1, so tleft is 1.
            val tleft = Easing.smoothStep(0f, 0.11818182f, stage) * Easing.smoothStep(1f, 0.8954545f, stage)
            val tweight = MathUtil.flicker(getElapsedSeconds(), 30f, 0.25f) * tleft
            val lantern = ColorTransform(1f, 0.6f, 0.1f, tweight)
            // Weighs the lantern-tinted body against the untinted base in the mix below.
            val lanternMix = MathUtil.nightFactor(getLandscapeView().getContext().light.sunElevation())

            val outdoor = getSpineObject().requestColorTransform()
            // The copy is taken before applyLight is called on outdoor, so outdoorBase lacks the
            // landscape light.
            val outdoorBase = ColorTransforms.copy(outdoor)
            getLandscapeView().getContext().applyLight(outdoor, grandpa.distanceMeters, "light")
            val lanternRgb = Rgb(lantern.values()[0], lantern.values()[1], lantern.values()[2])
            val alpha = lantern.values()[3]
            // Lantern colour is scaled by its own alpha, then halved. At alpha 1 this gives (0.5,
            // 0.3, 0.05).
            val litRgb = Rgb(lanternRgb.values()[0] * alpha, lanternRgb.values()[1] * alpha, lanternRgb.values()[2] * alpha)
            val halfRgb = Rgb(litRgb.values()[0] * 0.5f, litRgb.values()[1] * 0.5f, litRgb.values()[2] * 0.5f)
            getSpineObject().setColorTransform(
                ColorTransforms.mix(
                    ColorTransforms.tint(
                        outdoor,
                        ColorTransform(halfRgb, 1f)
                    ),
                    outdoorBase,
                    lanternMix
                )
            )
            getSpineObject().applyColorTransform()

            // The candle and flame slots both get a flat 1.75 grey tint that follows the lantern
            // alpha.
            getSpineObject().setSlotColorTransform(
                "candle",
                ColorTransforms.tint(
                    outdoor,
                    ColorTransform(Rgb(1.75f), lantern.values()[3])
                ),
                true
            )
            getSpineObject().setSlotColorTransform(
                "flame",
                ColorTransforms.tint(
                    outdoor,
                    ColorTransform(Rgb(1.75f), lantern.values()[3])
                ),
                true
            )
            val glareBase = Rgb(lantern.values()[0], lantern.values()[1], lantern.values()[2])
            // The glare keeps the lantern hue at 1.75 times its value, (1.75, 1.05, 0.175), at 60%
            // of the lantern alpha.
            val glareRgb = Rgb(glareBase.values()[0] * 1.75f, glareBase.values()[1] * 1.75f, glareBase.values()[2] * 1.75f)
            getSpineObject().setSlotColorTransform(
                "fx_0003_glare_2",
                ColorTransforms.tint(
                    outdoor,
                    ColorTransform(
                        glareRgb,
                        lantern.values()[3] * 0.6f
                    )
                ),
                true
            )
        }

        override val label: String
            get() = "peepOutCandle"
    }

    companion object {
    }
}
