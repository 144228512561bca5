/*
 * Plays grandpa chopping wood. The sequence has 8 to 14 attempts, each a chop or one of two fails,
 * with optional pauses and sweat clips, followed by the finish, the firewood collection and the
 * return commands. getAnimation returns a custom track controller that sets slot color transforms
 * on every play. ChopWoodAction listens on its own track entry to play a sound on "snd" events.
 * onInit loads a hidden firewood actor. CollectFirewoodAction raises the actor's pseudo-Z above
 * node 35 and spawns firewood props through updateTrack's callback, and onResume removes those
 * props and sets pseudo-Z back to NaN.
 */
package app.grandpa

import geom.Vector2
import app.command.ActivityStep
import app.command.DelayAction
import app.command.ResetAction
import app.command.WaitAction
import arena.AnimationTrackController
import arena.ArenaActor
import arena.ArenaTarget
import arena.EventBus
import arena.ScriptArenaActor
import util.Helpers
import action.Action
import action.Animation
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions
import spine.actor.SpineActor
import color.colorTransform
import kotlin.math.sqrt
import kotlin.random.Random

class GrandpaWoodcutterScene : BaseScene("grandpa_woodcutter"), EventBus.Listener {
    /**
     * Created on the first getHud call.
     */
    private val hud by lazy { ChopWoodHud() }
    /**
     * Built with the scene and returned by getAnimation, so every play call made by this scene's
     * actions goes through it.
     */
    private val colorAnimation = ColorTransformAnimation(this)

    inner class ColorTransformAnimation(script: ScriptArenaActor) : AnimationTrackController(script) {
        override fun playAnimation(
            trackIndex: Int,
            data: AnimationOptions
        ): SpineTrackEntry? {
            val r = super.playAnimation(trackIndex, data)
            // Playing the animation named "0" sets every listed slot's color transform to colorTransform(1f);
            // any other animation sets colorTransform(-1f), so the transform is reapplied on each play.
            val alpha = if (data.name == spineActor.getFullAnimationName("0")) 1f else -1f
            val slots = BaseScene.getSlotNames()
            for (name in slots) {
                spineObject.setSlotColorTransform(name, colorTransform(alpha))
            }

            // The entry from the base controller is returned as is, after the color transforms are
            // applied.
            return r
        }
    }

    private fun addFirewood() {
        val f = ArenaActor(arena)
        f.isVisible = false
        f.name = "firewood"
        f.setSkeletonGroup("grandpa")
        f.setAtlasGroup("grandpa")
        f.setSkinNames(arrayOf("firewood.skel"))
        f.setIdleAnimation("animation")
        f.setScale(1f)
        // The loaded SpineActor is not used; only the ArenaActor is attached.
        f.loadAsync { p -> addToStage(f, p) }
    }

    private fun addToStage(f: ArenaActor, p: SpineActor) {
        if (!landscape.disposed) {
            landscape.root.addChild(f)
        }
    }

    override fun getAnimation(): ColorTransformAnimation {
        return colorAnimation
    }

    override fun getHud(): ArenaTarget = hud

    override fun buildScene() {
    }

    override fun getWalkAnim(walkAnim: String, forward: Boolean): String? {
        // After finish or collect, the walk starts with "rotation/0" whichever way it goes,
        // whereas other scenes return null when walking backward.
        if (walkAnim == "woodcutter/choop_wood_finish" || walkAnim == "woodcutter/choop_wood_collect") {
            return "rotation/0"
        }

        return super.getWalkAnim(walkAnim, forward)
    }

    override fun onInit() {
        super.onInit()
        addFirewood()
    }

    override fun onResume() {
        eventBus.removeListenerFromAll(this)
        grandpa.removeProps("firewood")
        // Clears the pseudo-Z that CollectFirewoodAction sets.
        actor.setPseudoZ(Float.NaN)
    }

    override fun onEvent(event: Any?) {
        return handleEvent(event as EventBus.Event)
    }

    fun handleEvent(event: EventBus.Event) {
    }

    override fun playSequence() {
        addCommand(Animation("woodcutter/choop_wood_start"))
        // The upper bound is exclusive, so the count ranges from 8 to 14 attempts.
        var n = Random.nextInt(8, 15)
        for (i in 0 until n) {
            // Values 0 and 1 are fails, and 2 to 4 are chops, so 3 of the 5 values succeed.
            when (Random.nextInt(0, 5)) {
                0 -> {
                    addCommand(ChopWoodAction("woodcutter/choop_wood_fail", "chop_fail.ogg"))
                }

                1 -> {
                    addCommand(ChopWoodAction("woodcutter/choop_wood_fail_2", "chop_fail.ogg"))
                }

                else -> {
                    addCommand(ChopWoodAction("woodcutter/choop_wood", "chop.ogg"))
                    // After a chop, stage 1 always pauses; stage 2 pauses when rng.nextFloat falls
                    // below 0.33.
                    if (progress.stage() == 1 || (progress.stage() == 2 && rng.nextFloat() < 0.33f)) {
                        addCommand(Animation("woodcutter/choop_wood_idle"))
                    }
                }
            }

            val age = progress.age()
            // Sweat chance falls with age: age 0 gives 0.5, age 0.75 gives sqrt(0.25) * 0.5 = 0.25
            // and age 1 gives 0. An age above 1 makes sqrt return NaN, which never passes the
            // check.
            val k = sqrt(1 - age) * 0.5f
            if (rng.nextFloat() < k) {
                addCommand(Animation("woodcutter/choop_sweat"))
            }
        }

        addCommand(Animation("woodcutter/choop_wood_finish"))

        addCommand(CollectFirewoodAction())


        // Closing chain: delay, walk to activity 2, wait, finish, then reset.
        addCommand(DelayAction(2))
        addCommand(ActivityStep(2))
        addCommand(WaitAction())
        addCommand(createFinishCommand())
        addCommand(ResetAction())
    }

    private inner class ChopWoodHud : ArenaTarget() {
        init {
            // Anchored at node 35, the same node whose y CollectFirewoodAction reads.
            nodeId = 35
            offsetZ = -1f
            direction = 1
            isFlipped = true
        }

        /**
         * The enclosing scene serves as the target's script.
         */
        override fun createScript() = this@GrandpaWoodcutterScene
    }

    inner class ChopWoodAction(private val animationName: String, private val soundName: String) :
        Animation(animationName) {
        override fun onStart() {
            // play may return null; no listener is attached then, so that attempt plays no sound.
            val e = getAnimation().play(0, animationName, false)
            e?.setListener { track, eventType, trackEntry, event ->
                onSoundEvent(track, eventType, trackEntry, event)
            }
        }

        private fun onSoundEvent(
            track: SpineAnimationState,
            type: Int,
            entry: SpineTrackEntry,
            event: String
        ) {
            // Only type 5 callbacks carrying "snd" play the attempt's own sound: "chop.ogg" or
            // "chop_fail.ogg".
            if (type == 5 && event == "snd") {
                soundPlayer.playSound(soundName)
            }
        }
    }

    inner class CollectFirewoodAction : Action() {
        override val name: String
            get() = "collect"

        override fun onStart() {
            getAnimation().play(0, "woodcutter/choop_wood_collect", false)
            val firewoodY = skeleton.getNode(35).getPosition().getValues()[1]

            // Places grandpa just in front of the firewood; for example, a node y of 120 gives a
            // pseudo-Z of 121.
            val z = firewoodY + 1f
            actor.setPseudoZ(z)
        }

        override fun onUpdate(dt: Float) {
            // collectFirewood is handed to updateTrack as its callback; unlike the bench actions,
            // updateCurrentAction is not called here.
            updateTrack(0, dt) {
                collectFirewood()
            }
        }

        private fun collectFirewood() {
            grandpa.spawnProps(1, 3, "firewood", null, 0f, 1f, Vector2(0f), Vector2(-10f, -91f), 0.5f)
        }
    }

    companion object
}
