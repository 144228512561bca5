/*
 * Runs a fishing scene for a spine-animated actor, from walking to the fishing spot to leaving
 * again. loadResources sets up motion, transitions and sounds, then queues the opening actions.
 * After that, updateState repeatedly picks an idle, sleep, fail or success action until the time
 * limit, and then queues the walk out. Sticky events on the shared event bus ("fishing",
 * "fishing_sleep", "fishing_success") let other scripts see the current phase, and a cat script
 * can answer a sleep through interaction requests. resetVisuals and the inner actions share the
 * fish, glare and garbage slots on spineObject.
 */
package app.grandpa

import scene.HomeTransition
import actions.ItemActions.ItemAction
import scene.ShowAction
import arena.EventBus
import arena.IdleAction
import arena.ScriptArenaActor
import village.cat.CatFishingScript
import spine.actor.FloatValue
import geom.ColorTransform
import geom.Easing
import app.command.GoCommand
import app.command.WaitAction
import app.BuildConfig
import kotlin.random.Random
import rs.core.MpLogger
import action.Action
import action.Animation
import action.PlayCommand
import sound.SoundClip
import color.ColorTransforms
import util.MathUtil
import motion.SpeedConfig

class FishingScene : BaseScene("grandpa_fishing"), EventBus.Listener {
    private lateinit var soundFloat: SoundClip
    private lateinit var soundFishBucket: SoundClip
    private lateinit var soundDrinkingCola: SoundClip
    private lateinit var soundCan: SoundClip
    private var glareAlpha: Float = 1f
    private var fishType: String = ""
    private var goldenFishCaught: Boolean = false
    private var catInteracted: Boolean = false

    @set:JvmName("setVariantValue")
    var variant: String? = null

    /**
     * Assigns through the variant property. loadResources and SuccessAnimation both read variant,
     * so it must be set before loadResources runs for the golden-fish path to be taken.
     */
    fun setVariant(value: String?) {
        variant = value
    }

    override fun loadResources() {
        val speedConfig = SpeedConfig().apply {
            animation = "fishing/summer/walk"
            // Both walk speeds scale with the projected scale. For example, a scale of 0.5 gives a
            // range of 6.15 to 9.6.
            minSpeed = FloatValue(12.3f * spineActor.getProjectedScale())
            maxSpeed = FloatValue(19.2f * spineActor.getProjectedScale())
        }
        spineActor.overrideState = speedConfig
        spineActor.transition = HomeTransition(
            "fishing/summer/home_out",
            "fishing/summer/home_in"
        )

        // All four shared clips are loaded up front, and release disposes them. Calling release
        // before this point would fail on the unset lateinit fields.
        soundFloat = arenaContext.soundLibrary.loadSound("village/float.ogg").also { it.load() }
        soundFishBucket = arenaContext.soundLibrary.loadSound("village/fish_bucket.ogg").also { it.load() }
        soundDrinkingCola = arenaContext.soundLibrary.loadSound("village/drinking_cola.ogg").also { it.load() }
        soundCan = arenaContext.soundLibrary.loadSound("village/can.ogg").also { it.load() }

        actor.isDirectionChanging = true
        actor.direction = 2
        eventBus.dispatch(ScriptArenaActor.stickyEvent("fishing"))

        // When flag 1 is set or this is the golden-fish variant, the actor is placed at spot 18
        // directly. The normal path instead queues wait, item and an exact stop at 18 before
        // fishing begins.
        if (hasFlag(1) || variant == "goldenFish") {
            moveAndFace(18)
        } else {
            addCommand(WaitAction())
            addCommand(ItemAction())
            addCommand(GoCommand(18).also {
                it.setStop(true)
                it.setExact(true)
            })
        }

        // The golden variant goes straight to a success. With flag 1 set and no golden variant,
        // neither action is queued here, and the first choice is left to updateState.
        if (variant == "goldenFish") {
            addCommand(SuccessAnimation())
        } else if (!hasFlag(1)) {
            addCommand(StartFishingAction())
        }
    }

    override fun updateState() {
        // Leave once the fishing time is over
        if (elapsedSeconds > FishingScene.FISH_TIME_LIMIT) {
            eventBus.removeStickyEvents("fishing")
            startFishing()
            return
        }
        if (eventBus.hasPendingEvent("fishing_sleep")) {
            // Once a cat interaction has set catInteracted, every later pending sleep event
            // replays the sleep animation and the sleep never ends. Without it, a sleep ends with
            // a 20% chance, and the code then falls through to a new choice below.
            if (catInteracted || Random.nextFloat() < 0.8f) {
                addCommand(SleepAnimation())
                return
            }
            finishSleep()
        }
        when {
            // Each branch draws a fresh random number, so the odds compound: idle 0.5, sleep
            // 0.5×0.1 = 0.05, fail 0.5×0.9×0.2 = 0.09 (the cola fail being 30% of that, 0.027) and
            // success 0.5×0.9×0.8 = 0.36.
            Random.nextFloat() < 0.5f -> addPlay("fishing/summer/idle")
            Random.nextFloat() < 0.1f -> startSleep()
            Random.nextFloat() < 0.2f -> {
                if (Random.nextFloat() < 0.3f) {
                    addCommand(FailAnimation("fishing/summer/fail_cola"))
                } else {
                    addCommand(FailAnimation("fishing/summer/fail"))
                }
            }
            else -> addCommand(SuccessAnimation())
        }
    }

    override fun unsubscribe() {
        eventBus.removeListenerFromAll(this)
    }

    override fun subscribe() {
        eventBus.addListener("interaction_request", this)
    }

    override fun onEvent(o: Any?) {
        // Any object that is not an EventBus.Event makes this cast throw.
        onInteraction(o as EventBus.Event)
    }

    fun onInteraction(e: EventBus.Event) {
        if (e.type == "interaction_request") {
            // The request must carry a sender, and checkNotNull throws otherwise.
            val sender = checkNotNull(e.sender)
            if (sender is CatFishingScript) {
                catInteracted = true
                // A cat may only interact while a sleep is pending. If not, check throws an
                // IllegalStateException before any response is sent.
                check(eventBus.hasPendingEvent("fishing_sleep"))
                eventBus.dispatch(EventBus.Event("interaction_response", this, 1))
                return
            }
        }
    }

    override fun release() {
        spineActor.overrideState = null
        eventBus.removeStickyEvents("fishing")
        // The sticky sleep event is removed too, so other listeners do not keep seeing a sleep
        // after the scene is gone.
        soundFloat.dispose()
        soundDrinkingCola.dispose()
        soundFishBucket.dispose()
        soundCan.dispose()
        eventBus.removeStickyEvents("fishing_sleep")
    }

    override fun isBaseAnimHandled(baseAnim: String): Boolean = false

    override fun isNotWinter(): Boolean = musicPath != "winter"

    override fun getTransitionTime(
        cur: String,
        next: String
    ): Float {
        // A start or finish-to-walk change blends over 0.9, and a plain fail cuts in with no
        // blend. "fishing/summer/fail_cola" does not match here and gets the base class time.
        if (next == "fishing/summer/start") return 0.9f
        if (cur == "fishing/summer/finish" && next == "walk_normal") return 0.9f
        if (next == "fishing/summer/fail") return 0.0f
        return super.getTransitionTime(
            cur = cur,
            next = next
        )
    }

    override fun resetVisuals(c: Action) {
        // Clears the fish and both glare attachments and hides the garbage slots with alpha 0. It
        // then rebuilds the base colour with the ground tint for the container's distance before
        // the base class reset runs.
        spineObject.setAttachment("fish", "")
        applyGlare(0f)
        spineObject.setAttachment("glare", "")
        spineObject.setAttachment("glare_in_bucket", "")
        spineObject.setSlotColorTransform("glare", ColorTransforms.create(0f), true)
        spineObject.setSlotColorTransform("glare_in_bucket", ColorTransforms.create(0f))
        spineObject.setSlotColorTransform("fish_in_bucket", ColorTransforms.create(-1f))
        val tmp = spineObject.requestColorTransform()
        arenaActor.soundPlayer.landscapeContext.applyTint(
            tmp,
            container.distanceMeters,
            "ground"
        )
        spineObject.applyColorTransform()
        super.resetVisuals(c)
    }

    private fun startFishing() {
        // Queues the way out: the finish animation, a mode change on completion, a walk to spot 2,
        // a wait, a show action and finally the exit action. Direction changes are switched off
        // before the walk.
        addCommand(StopFishingAction())
        subscribeAction { setMode(1) }
        actor.isDirectionChanging = false
        addCommand(GoCommand(2))
        addCommand(WaitAction())
        addCommand(ShowAction())
        addCommand(createExitAction())
    }

    private fun startSleep() {
        // The sticky "fishing_sleep" event is what updateState checks on later calls to keep
        // sleeping or end the sleep.
        eventBus.dispatch(ScriptArenaActor.stickyEvent("fishing_sleep"))
        addPlayMixed("fishing/summer/sleep/start")
    }

    private fun finishSleep() {
        eventBus.removeStickyEvents("fishing_sleep")
        addPlayMixed("fishing/summer/sleep/finish")
    }

    // Sets the alpha of the garbage slots
    private fun applyGlare(x0: Float) {
        glareAlpha = x0
        // Every garbage slot gets the same eight-value transform. The first three entries stay at
        // 1, the fourth takes the given alpha, and the rest are 0.
        FishingScene.garbageItems.forEach { s ->
            spineObject.setSlotColorTransform(
                s,
                floatArrayOf(1.0f, 1.0f, 1.0f, x0, 0.0f, 0.0f, 0.0f, 0.0f)
            )
        }
    }

    inner class SleepAnimation : Animation("fishing/summer/sleep/default") {
        override val animName: String = "fishing/summer/sleep/default"

        override fun onStart() {
            arenaSoundPlayer.playSound("snore.ogg")
            super.onStart()
        }
    }

    inner class SuccessAnimation : Action() {
        override val animName: String = "fishingSuccess"

        override fun onStart() {
            eventBus.dispatch(ScriptArenaActor.stickyEvent("fishing_success"))
            // Track 0 must yield an entry, or the action throws at once.
            val track = targetActor.playAnimation(0, "fishing/summer/success")
                ?: throw IllegalStateException("Required value was null.")
            // The pick includes "gold_fish", so even outside the golden variant a success shows
            // the golden fish one time in four.
            fishType = FishingScene.fishItems.random(Random)
            // This clip is loaded again on every success start and is not one of the clips that
            // release disposes.
            val twitchSound = arenaContext.soundLibrary.loadSound("village/fish_twitch_loop.ogg")
            twitchSound.load()
            track.setListener { _, type, _, name ->
                if (type != 5) return@setListener
                when (name) {
                    "bucket" -> arenaSoundPlayer.playClip(soundFishBucket, gain = 4.0f)
                    "snd" -> arenaSoundPlayer.playClip(twitchSound, gain = 2.0f)
                    "float" -> arenaSoundPlayer.playClip(soundFloat, gain = 2.0f)
                    "water_catch" -> arenaSoundPlayer.playClip(soundFloat, gain = 2.0f)
                }
            }
            // The golden variant forces the golden fish only once per scene, since
            // goldenFishCaught then stays true. The track also skips ahead to 110/30, about 3.67.
            if (variant == "goldenFish" && !goldenFishCaught) {
                fishType = "gold_fish"
                goldenFishCaught = true
                track.trackTime = 110 / 30f
            }
            spineObject.setAttachment("fish", fishType)
            if (fishType == "gold_fish") {
                spineObject.setAttachment("glare", "fx_0003_glare_1")
                spineObject.setAttachment("glare_in_bucket", "fx_0003_glare_1")
            } else {
                spineObject.setAttachment("glare", "")
                spineObject.setAttachment("glare_in_bucket", "")
            }
        }

        override fun update(delta: Float) {
            // Per frame, the golden fish pulses its alpha from the scene time. Before 229/30
            // (about 7.63) the fish and its glare show on the line at 0.75 of the fish alpha.
            // After that, the fish moves to the bucket, and the bucket glare rises with the
            // progress between 7.63 and the track duration.
            if (fishType == "gold_fish") {
                // The fish glows on the line until this time, then the glow moves to the bucket
                val trackSuccess: Float = 229 / 30f
                val track = arenaActor.trackEntries[0]
                    ?: throw IllegalStateException("Required value was null.")
                val alpha =
                    MathUtil.pulse(this@FishingScene.elapsedSeconds, 60f, 0.5f)

                val baseColorTransform =
                    ColorTransforms.copyOf(spineObject.requestColorTransform())

                arenaActor.soundPlayer.landscapeContext.applyTint(
                    baseColorTransform,
                    targetActor.distanceMeters,
                    "light"
                )
                val fishTransform = ColorTransforms.multiply(
                    baseColorTransform,
                    ColorTransform(r = 1f, g = 1f, b = 1f, a = alpha)
                )

                val successTime = track.trackTime
                if (successTime < trackSuccess) {
                    val glareTransform = ColorTransforms.multiply(
                        fishTransform,
                        ColorTransform(1f, 1f, 1f, 0.75f)
                    )
                    spineObject.setSlotColorTransform("fish", fishTransform, true)
                    spineObject.setSlotColorTransform("glare", glareTransform, true)
                    spineObject.setSlotColorTransform(
                        "glare_in_bucket",
                        ColorTransforms.create(0f)
                    )
                    spineObject.setSlotColorTransform(
                        "fish_in_bucket",
                        ColorTransforms.create(-1f)
                    )
                } else {
                    val p = Easing.progress(
                        successTime,
                        trackSuccess,
                        track.trackDuration
                    )
                    val glareTransform = ColorTransforms.multiply(
                        fishTransform,
                        ColorTransform(1f, 1f, 1f, p * 0.75f)
                    )
                    spineObject.setSlotColorTransform("fish", ColorTransforms.create(0f))
                    spineObject.setSlotColorTransform("fish_in_bucket", fishTransform, true)
                    spineObject.setSlotColorTransform("glare", ColorTransforms.create(0f))
                    spineObject.setSlotColorTransform("glare_in_bucket", glareTransform, true)
                }
                // The golden light is added only in non-debug builds. It eases in between 192/30 =
                // 6.4 and 449/30 ≈ 14.97.
                if (!BuildConfig.DEBUG) {
                    val goldenLightStart: Float = 192 / 30f
                    val goldenLightEnd: Float = 449 / 30f
                    val gl = Easing.ease(
                        successTime,
                        goldenLightStart,
                        goldenLightEnd
                    )
                    val lightTransform = spineObject.requestColorTransform()
                    val goldenTint =
                        ColorTransform(r = 1f, g = 0.9f, b = 0.3f, a = alpha * gl * 0.5f)
                    arenaActor.soundPlayer.landscapeContext.applyTint(
                        lightTransform,
                        targetActor.distanceMeters,
                        "ground"
                    )
                    // Each colour channel gets the tint weighted by its alpha. With alpha and gl
                    // both 1, the weight is 0.5, adding 0.5, 0.45 and 0.15 to red, green and blue.
                    lightTransform[0] += goldenTint.components[0] * goldenTint.components[3]
                    lightTransform[1] += goldenTint.components[1] * goldenTint.components[3]
                    lightTransform[2] += goldenTint.components[2] * goldenTint.components[3]
                    spineObject.applyColorTransform()
                }
            }
            // Track 0 advances on every frame, whatever the fish type.
            updateTrack(0, delta)
        }

        override fun onComplete() {
            // Clears the success phase for other listeners once the animation ends.
            eventBus.removeStickyEvents("fishing_success")
        }
    }

    inner class FailAnimation(private val animationName: String) : Animation(animationName) {
        override val animName: String = "fishingFail"

        override fun onStart() {
            super.onStart()
            // The cola fail always brings up cola. Other fails pick from drinkItems, which can
            // also yield cola.
            val s = if (animationName == "fishing/summer/fail_cola")
                "cola"
            else
                FishingScene.drinkItems.random(Random)
            FishingScene.garbageItems.forEach { gi ->
                spineObject.setAttachment(gi, s)
            }
            // The garbage slots are shown at full alpha while the fail plays.
            applyGlare(1f)
            getTrackEntry()?.let { trackEntry ->
                trackEntry.setListener { _, type, _, eventName ->
                    if (type == 5) {
                        when (eventName) {
                            "float" -> {
                                arenaSoundPlayer.playClip(soundFloat, gain = 2.0f)
                            }

                            "water_catch" -> {
                                arenaSoundPlayer.playClip(soundFloat, gain = 2.0f)
                            }

                            "throw" -> {
                                // The eeh clip is loaded anew each time this event fires.
                                arenaSoundPlayer.playClip(
                                    arenaContext.soundLibrary.loadSound("village/eeh.ogg"),
                                    gain = 1.0f
                                )
                            }

                            "ground_touch" -> {
                                // Only cans make a sound on the ground, so a boot lands silently.
                                if (s == "banka" || s == "cola") {
                                    arenaSoundPlayer.playClip(soundCan, gain = 1.0f)
                                }
                            }

                            "drinking_cola" -> {
                                arenaSoundPlayer.playClip(
                                    soundDrinkingCola,
                                    gain = 2.0f
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val garbageItems = listOf("garbage", "garbage2")
        private val drinkItems = listOf("banka", "boot", "cola")
        private val fishItems = listOf("fish_1", "fish_2", "fish_3", "gold_fish")
        /**
         * The scene ends after 60 seconds when MpLogger.rd is set and after 180 otherwise, as
         * measured against elapsedSeconds in updateState.
         */
        private val FISH_TIME_LIMIT = if (MpLogger.rd) 60f else 180f

        fun maxDuration(): Float = FISH_TIME_LIMIT

        fun fishNames(): List<String> = fishItems

        /** The garbage a fail brings up (the winter scene tests for "banka" and "cola"). */
        fun garbageNames(): List<String> = drinkItems
    }

    inner class StartFishingAction : PlayCommand("fishing/summer/start") {
        override val animName: String = "startFishing"

        override fun onStart() {
            // The mode is set before the base start, and the track listener is attached through
            // onTrackEntry. The float splash therefore plays for this start animation.
            setMode(2)
            onTrackEntry { entry ->
                entry.setListener { _, type, _, name ->
                    if (type == 5 && name == "float") {
                        arenaSoundPlayer.playClip(soundFloat, gain = 2.0f)
                    }
                }
            }
            super.onStart()
        }
    }

    inner class StopFishingAction : Animation("fishing/summer/finish") {
        override val animName: String = "stopFishing"

        override fun onStart() {
            // Like the start action, this sets mode 2 while it plays. startFishing switches to
            // mode 1 through subscribeAction afterwards.
            setMode(2)
            super.onStart()
        }
    }
}
