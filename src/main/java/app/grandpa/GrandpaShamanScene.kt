/*
 * Runs grandpa's shaman dance with a drum prop and a sound. onInit loads a hidden "buben" actor
 * and attaches it to the landscape root, unless the landscape has already been disposed.
 * playSequence prepares the shaman sound and spawns the drums. It then reaches node 50 by placing
 * grandpa there when flag 1 is set, or by walking otherwise. Next it queues the start, idle and
 * dance clips, and each "snd" event in the dance plays the sound. buildScene queues the finish
 * clip, respawns the drums and adds the closing commands. onResume removes the listener, the props
 * and the sound.
 */
package app.grandpa

import geom.Vector2
import sound.SoundClip
import app.command.ActivityStep
import app.command.DelayAction
import app.command.WaitAction
import arena.ArenaActor
import arena.EventBus
import arena.IdleAction
import action.Animation
import rs.core.MpLogger
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor

class GrandpaShamanScene : BaseScene("grandpa_shaman"), EventBus.Listener {

    /**
     * After any of these clips, a backward walk gets null and a forward walk starts with
     * "rotation/0".
     */
    private val shamanAnims = arrayOf(
        "schaman/start",
        "schaman/finish",
        "schaman/idle",
        "schaman/dance",
        "joy/joy_jump"
    )
    private lateinit var sound: SoundClip

    override fun buildScene() {
        addCommand(Animation("schaman/finish"))
        // Runs after the finish clip and before the delay, respawning the drums with 2 instead of
        // the 1 used in playSequence.
        addCallback {
            startDrums(2)
        }
        addCommand(DelayAction(2))
        addCommand(WaitAction())
        addCommand(createFinishCommand())
        addCommand(IdleAction())
    }

    private fun startDrums(sec: Int) {
        // Existing props are cleared first, so each call replaces the drums instead of adding
        // more.
        grandpa.clearProps()
        grandpa.spawnProps(sec, 1, "buben", null, 0f, 1f, bubenOffset)
    }

    override fun onInit() {
        super.onInit()
        val a = ArenaActor(arena)
        a.isVisible = false
        a.name = "buben"
        a.setSkeletonGroup("grandpa")
        a.setAtlasGroup("grandpa")
        a.setSkinNames(arrayOf("buben.skel"))
        a.setIdleAnimation("animation")
        a.setScale(1f)
        a.loadAsync { p -> addToStage(a, p) }
    }

    private fun addToStage(f: ArenaActor, p: SpineActor) {
        // The async load can finish after the landscape is disposed; the actor is then not
        // attached.
        if (!landscape.disposed) {
            landscape.root.addChild(f)
        }
    }

    fun handleEvent(event: EventBus.Event) {
    }


    override fun onResume() {
        eventBus.removeListenerFromAll(this)
        grandpa.removeProps("buben")
        // The sound is assigned only in playSequence; a scene that ends before it has none to stop.
        if (this::sound.isInitialized) sound.stop()
    }

    override fun onEvent(event: Any?) {
        return handleEvent(event as EventBus.Event)
    }

    override fun playSequence() {
        val s = landscape.getSoundManager()
        val sound = s.loadSound("village/shaman.ogg")
        sound.prepare()
        this.sound = sound

        setDirection(2)

        startDrums(1)

        val targetActivityPoint = Vector2(skeleton.getNode(50).getPosition())

        if (hasFlag(1)) {
            placeAt(targetActivityPoint)
        } else {
            resetDirection()
            val step = ActivityStep(targetActivityPoint)
            addCommand(step)
        }

        // When MpLogger.rd is true, the start and idle clips are skipped and the dance keeps its
        // own track time.
        val shamanStartWithoutSound = MpLogger.rd

        if (!shamanStartWithoutSound) {
            addCommand(Animation("schaman/start"))
            addCommand(Animation("schaman/idle"))
        }

        val shamanDance = Animation("schaman/dance")

        if (!shamanStartWithoutSound) {
            shamanDance.onEntry {
                // Starts the dance entry at track time 60f / 30f, which is 2.
                resetTrackTime(it)
            }
        }
        shamanDance.onNamedEvent { name ->
            playShamanSound(name)
        }
        addCommand(shamanDance)

        // rng.nextBoolean decides whether a closing idle clip follows the dance.
        if (rng.nextBoolean()) addCommand(Animation("schaman/idle"))
    }

    private fun playShamanSound(name: String) {
        // Any other named event from the dance is ignored.
        if (name == "snd") {
            soundPlayer.playClip(sound)
        }
    }

    private fun resetTrackTime(it: SpineTrackEntry) {
        it.setTrackTime(60f / 30f)
    }

    override fun getWalkAnim(walkAnim: String, forward: Boolean): String? {
        if (walkAnim in shamanAnims) {
            return if (!forward) null else "rotation/0"
        }

        return super.getWalkAnim(walkAnim, forward)
    }

    /**
     * Idle is allowed only when the weather is not rainy and the season is not "winter".
     */
    override fun isIdleAllowed() = !environment.climate.weather.isRainy() && getSeason() != "winter"

    companion object {
        /**
         * Passed as the prop offset on every drum spawn.
         */
        private val bubenOffset = Vector2(0f, -25f)
    }
}
