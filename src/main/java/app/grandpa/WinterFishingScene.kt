/*
 * Runs a winter ice-fishing routine driven by random choices and sticky EventBus events.
 * loadSounds preloads four clips, posts the sticky "fishing" event and either only waits or places
 * the bucket and queues the start and hole-drilling clips. After that, each chooseNextAction picks
 * one step: the finish sequence once time runs out, continued or ended sleep while "fishing_sleep"
 * is pending, or an idle, sleep, fail or success clip. A cat sending "interaction_request" during
 * sleep gets a response and keeps the sleep going. Spine events on tracks 5 and 2 of the success
 * and fail clips trigger sounds, and a caught gold fish drives a per-frame glow.
 */
package app.grandpa

import action.Action
import action.Animation
import arena.ArenaActor
import arena.EventBus
import arena.IdleAction
import arena.ScriptArenaActor
import geom.ColorTransform
import geom.Easing
import geom.Vector2
import kotlin.random.Random
import color.ColorTransforms
import util.MathUtil
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import sound.SoundClip
import tasks.DelayedAction
import app.command.WaitAction
import village.cat.CatFishingScript

class WinterFishingScene : BaseScene("grandpa_winter_fishing"), EventBus.Listener  {
    /**
     * Empty until the first success clip picks a fish; it keeps the last pick for onUpdate and the
     * glare choice.
     */
    private var caughtFish = ""
    private lateinit var soundDrinkingCola: SoundClip
    private lateinit var soundFishBucket: SoundClip
    private lateinit var soundCan: SoundClip
    private lateinit var soundFloat: SoundClip

    override fun isWinterScene(): Boolean {
        return !state.isBusy() && feature == "winter"
    }

    override fun getTransitionDuration(cur: String, next: String): Float {
        // These four target clips get a zero duration instead of the base value.
        if (listOf("fishing/winter/start", "fishing/winter/success", "fishing/winter/fail", "fishing/winter/fail_cola").contains(next)) return 0f
        return super.getTransitionDuration(cur, next)
    }

    override fun acceptsBaseAnimation(baseAnim: String): Boolean {
        return false
    }

    override fun chooseNextAction() {
        // Past the shared fishing limit, the "fishing" sticky event from loadSounds is dropped and
        // the closing sequence is queued instead of a new step.
        if (elapsedSeconds > FishingScene.maxDuration()) {
            eventBus.removeStickyEvents("fishing")
            finishAction()
            return
        }
        if (eventBus.hasPendingEvent("fishing_sleep")) {
            // Once a cat has asked to interact, sleep always continues; otherwise it continues
            // with 0.8 odds per round. If it doesn't continue, the wake clip is queued and a
            // regular step follows in the same round.
            if (interactionRequested || Random.nextFloat() < 0.8f) {
                addCommand(SleepAnimation())
                return
            }
            finishSleep()
        }
        // Each draw is independent, so the odds are: idle 0.5, sleep 0.5×0.3=0.15, cola fail
        // 0.35×0.3×0.3≈0.03, plain fail 0.35×0.3×0.7≈0.07 and success 0.35×0.7=0.245.
        if (Random.nextFloat() < 0.5f) {
            addCommand(FishAnimation("fishing/winter/idle"))
            return
        }
        if (Random.nextFloat() < 0.3f) {
            startSleep()
            return
        }
        if (Random.nextFloat() < 0.3f) {
            if (Random.nextFloat() < 0.3f) {
                addCommand(FailAnimation("fishing/winter/fail_cola"))
                return
            }
            addCommand(FailAnimation("fishing/winter/fail"))
            return
        }
        addCommand(FishAnimation("fishing/winter/success"))
    }

    private fun finishAction() {
        // The finish clip plays, then a two-unit delay and a wait, before the finish action and a
        // trailing idle.
        addCommand(FishAnimation("fishing/winter/finish"))
        addCommand(DelayedAction(2))
        addCommand(WaitAction())
        addCommand(createFinishAction())
        addCommand(IdleAction())
    }

    private fun finishSleep() {
        // Removing the sticky event makes hasPendingEvent false on the next round, so the sleep
        // branch is skipped.
        eventBus.removeStickyEvents("fishing_sleep")
        addPlay("fishing/winter/sleep/finish")
    }

    private fun startSleep() {
        // This sticky event marks the sleep state that chooseNextAction checks and that
        // onInteractionRequest requires.
        eventBus.dispatch(ScriptArenaActor.stickyEvent("fishing_sleep"))
        addPlay("fishing/winter/sleep/start")
    }

    override fun setupBucket() {
        super.setupBucket()
        // The bucket actor starts hidden and loads its "bucket.skel" skin asynchronously before it
        // is added.
        val bucketActor = ArenaActor(arena)
        bucketActor.setVisible(false)
        bucketActor.setName("bucket")
        bucketActor.setAssetFolder("grandpa")
        bucketActor.setAssetName("grandpa")
        bucketActor.setSkinNames(arrayOf("bucket.skel"))
        bucketActor.setDefaultSkin("animation")
        bucketActor.setScale(1f)
        bucketActor.loadAsync {
            // The bucket is added to the arena only while the arena is still there.
            if (!context.isDisposed) {
                context.container.addChild(bucketActor)
            }
        }
    }

    private var interactionRequested = false

    /**
     * Ignores other event types and any sender that is not a CatFishingScript. A null sender, or a
     * request that arrives while "fishing_sleep" is not pending, throws. Otherwise it marks the
     * interaction and answers with "interaction_response" carrying 1.
     */
    fun onInteractionRequest(e: EventBus.Event) {
        if (e.type != "interaction_request") return
        val sender = e.sender ?: throw IllegalStateException("Required value was null.")
        if (sender !is CatFishingScript) {
            return
        }
        interactionRequested = true
        if (!eventBus.hasPendingEvent("fishing_sleep")) throw IllegalStateException("Check failed.")
        eventBus.dispatch(EventBus.Event("interaction_response", this, 1))
    }

    override fun loadSounds() {
        soundFloat = context.soundManager.loadSound("village/float.ogg")
        soundFloat.preload()
        soundFishBucket = context.soundManager.loadSound("village/fish_bucket.ogg")
        soundFishBucket.preload()
        soundDrinkingCola = context.soundManager.loadSound("village/drinking_cola.ogg")
        soundDrinkingCola.preload()
        soundCan = context.soundManager.loadSound("village/can.ogg")
        soundCan.preload()
        // The sticky "fishing" event stays posted until finish time removes it in
        // chooseNextAction.
        eventBus.dispatch(ScriptArenaActor.stickyEvent("fishing"))
        // If the turn clip is ready, the scene only waits 40 and faces direction 1. Otherwise it
        // places the bucket 40 units below, rotates and queues the start, drill_hole and start_2
        // clips in that order.
        if (isTurnAnimationReady(1)) {
            addDelay(40)
            direction = 1
            return
        }
        sceneObjects.addObject(2, 2, "bucket", null, 0f, 1f, Vector2(0f, -40f))
        placeAt()
        addCommand(DelayedAction(40))
        addCommand(SceneHelpers.RotateAction(1))
        addCommand(FishAnimation("fishing/winter/start"))
        addCommand(FishAnimation("fishing/winter/drill_hole"))
        addCommand(FishAnimation("fishing/winter/start_2"))
    }

    override fun onFinish() {
        // Releases the four clips loaded in loadSounds.
        soundFloat.release()
        soundDrinkingCola.release()
        soundFishBucket.release()
        soundCan.release()
    }

    override fun unregisterEvents() {
        eventBus.removeListenerFromAll(this)
    }

    override fun onEvent(e: Any?) {
        onInteractionRequest(e as EventBus.Event)
    }

    override fun registerEvents() {
        // Only "interaction_request" is subscribed, and onInteractionRequest checks the type
        // again.
        eventBus.addListener("interaction_request", this)
    }

    override fun clearAttachments(v: Action) {
        // Clears the fish, garbage and glare slots that the success and fail clips fill, before
        // the base cleanup.
        visuals.setAttachment("garbage", "")
        visuals.setAttachment("fish", "")
        visuals.setAttachment("fx_0003_glare_3", "")
        super.clearAttachments(v)
    }

    inner class FishAnimation(override val animName: String) : Action() {
        override val actionName = "action($animName)"

        override val name: String
            get() = this.actionName

        override fun applyAnimation() {
            // Plays on track 0 without looping; a null track entry throws.
            val trackEntry = trackController.play(0, animName, false) ?: throw IllegalStateException("Required value was null.")
            val anim = this.animName
            when (anim) {
                "fishing/winter/start" -> {
                    sceneObjects.setBucketSkin("bucket")
                }
                "fishing/winter/success" -> {
                    // Each success loads its own twitch loop clip, and the listener hands it to
                    // handleFishEvent. Only the last name in the fish list also turns on the glare
                    // attachment.
                    caughtFish = FishingScene.fishNames().random(Random)
                    val loopClip = context.soundManager.loadSound("village/fish_twitch_loop.ogg").also { it.preload() }
                    trackEntry.setListener { state, trackIndex, entry, event ->
                        handleFishEvent(loopClip, state, trackIndex, entry, event)
                    }
                    visuals.setAttachment("fish", caughtFish)
                    if (caughtFish == FishingScene.fishNames().last()) {
                        visuals.setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                    }
                }
            }
        }

        override fun onUpdate(dt: Float) {
            // The gold fish pulses and casts a warm glow on the ground
            if (animName == "fishing/winter/success" && caughtFish == "gold_fish") {
                val pos = 185 / 30f
                val trackEntry = spineObject.getTracks()[0] ?: throw IllegalStateException("Required value was null.")
                val alpha = MathUtil.pulse(elapsedSeconds, 60f, 0.5f)
                val matrixTransform = ColorTransforms.copy(visuals.requestColorTransform())
                landscapeView.context.light(matrixTransform, target.distanceMeters, "light")
                val matrixTransform2 = ColorTransforms.multiply(matrixTransform, ColorTransform(1f, 1f, 1f, alpha))
                val position = trackEntry.trackTime
                if (position < pos) {
                    val glareMatrix = ColorTransforms.multiply(matrixTransform2, ColorTransform(1f, 1f, 1f, 0.75f))
                    visuals.setSlotColorTransform("fish", matrixTransform2, true)
                    visuals.setSlotColorTransform("fx_0003_glare_3", glareMatrix, true)
                }
                // The ground tint ramps with smoothStep between 64/30 ≈ 2.13 s and 213/30 = 7.1 s
                // of track time. Entries 0–2 of the lit transform each gain the tint's matching
                // component times its fourth value, alpha×f×0.5. For example, with alpha 1 and f 1
                // the gains are 0.5, 0.45 and 0.15.
                val easeStart = 64 / 30f
                val easeEnd = 213 / 30f
                val f = Easing.smoothStep(easeStart, easeEnd, position)
                val matrixTransform3 = visuals.requestColorTransform()
                val t2 = ColorTransform(1f, 0.9f, 0.3f, alpha * f * 0.5f)
                landscapeView.context.light(matrixTransform3, target.distanceMeters, "ground")
                var r = matrixTransform3[0]
                matrixTransform3[0] = r + t2.toArray()[0] * t2.toArray()[3]
                r = matrixTransform3[1]
                matrixTransform3[1] = r + t2.toArray()[1] * t2.toArray()[3]
                r = matrixTransform3[2]
                matrixTransform3[2] = r + t2.toArray()[2] * t2.toArray()[3]
                visuals.applyColorTransform()
            }
            // Runs for every FishAnimation, but addBucketOnFinish returns at once unless this is
            // the finish clip.
            delayCallback(0, dt) {
                addBucketOnFinish()
            }
        }

        private fun addBucketOnFinish() {
            if (this.animName != "fishing/winter/finish") {
                return
            }
            sceneObjects.addObject(2, 2, "bucket", null, 0f, 1f, Vector2(0f, -40f))
        }
    }

    inner class FailAnimation(override val animName: String) : Animation(animName) {
        private val failAnimationName = "fishingFail"

        override fun describe(): String {
            return this.failAnimationName
        }

        override fun applyAnimation() {
            super.applyAnimation()
            // The cola fail always shows "cola"; any other fail shows a random garbage item, which
            // is also passed to the event listener.
            val fish = if (animName == "fishing/winter/fail_cola") "cola" else FishingScene.garbageNames().random(Random)
            visuals.setAttachment("garbage", fish)

            val trackEntry = currentEntry
            if (trackEntry != null) {
                trackEntry.setListener { state, trackIndex, entry, event ->
                    handleFailEvent(fish, state, trackIndex, entry, event)
                }
            }
        }

        private fun handleFailEvent(
            fish: String,
            state: SpineAnimationState,
            trackIndex: Int,
            entry: SpineTrackEntry,
            data: String
        ) {
            // Track 5 events map to sounds: cola drinking and float splash at pitch 2, the throw
            // sound at pitch 1. Track 2 events play the can sound only for "banka" or "cola",
            // whatever the event name.
            if (trackIndex == 5) {
                when (data) {
                    "drinking_cola" -> {
                        soundPlayer.configureSound(
                            context.soundManager.loadSound("village/drinking_cola.ogg"),
                            pitch = 2f
                        )
                    }
                    "throw" -> {
                        soundPlayer.configureSound(
                            context.soundManager.loadSound("village/eeh.ogg"),
                            pitch = 1f
                        )
                    }
                    "water_catch" -> {
                        soundPlayer.configureSound(soundFloat, pitch = 2f)
                    }
                }
            }
            if (trackIndex == 2 && (fish == "banka" || fish == "cola")) {
                soundPlayer.configureSound(soundCan, pitch = 1f)
            }
        }
    }

    inner class SleepAnimation : Animation("fishing/winter/sleep/default") {
        private val animationName = "fishing/winter/sleep/default"

        override fun describe(): String {
            return this.animationName
        }

        override fun applyAnimation() {
            // The snore starts before the base animation is applied.
            soundPlayer.playSnore("snore.ogg")
            super.applyAnimation()
        }
    }

    /**
     * Only track 5 events play sounds: "snd" plays the success's twitch loop at pitch 2, "bucket"
     * plays at pitch 4 and "water_catch" at pitch 2. Any other name or track leaves clip null, so
     * nothing plays.
     */
    private fun handleFishEvent(
        loopClip: SoundClip,
        state: SpineAnimationState,
        trackIndex: Int,
        entry: SpineTrackEntry,
        soundName: String
    ) {
        var clip: SoundClip? = null
        var pitch = 1f
        if (trackIndex == 5) {
            when (soundName) {
                "snd" -> {
                    clip = loopClip
                    pitch = 2f
                }
                "bucket" -> {
                    clip = soundFishBucket
                    pitch = 4f
                }
                "water_catch" -> {
                    clip = soundFloat
                    pitch = 2f
                }
            }
        }
        clip?.let {
            soundPlayer.configureSound(it, pitch = pitch)
        }
    }

    companion object
}
