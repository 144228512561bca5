/*
 * Drives grandma sitting on the bench. onStart queues the start animation, registers this script
 * on the event bus and watches for grandpa coming near. Each think step then queues idle, or, once
 * the elapsed time passes wakeThreshold, the end animation and a finish request. Bus events make
 * her look at grandpa or a tractor, answer interaction requests from grandpa in his artist script
 * and from dogs and cats, and start a sleep interaction when a GrandpaBenchScene accepts.
 * BenchAction is the unit queued on track 0, and its idle start is what posts the interaction
 * requests; onFinish unregisters from the bus.
 */
package app.grandma

import action.Action
import app.BuildConfig
import village.DoorActor
import app.feed.BenchSleepRun
import app.feed.BenchSleepSequence
import app.grandpa.GrandpaBenchScene
import app.grandpa.GrandpaArtistScript
import logging.ErrorLogger
import app.script.ScriptHelper.Target
import village.cat.CatActor
import arena.ArenaBattle
import arena.ArenaScript.ApproachData
import arena.ArenaTarget
import arena.EventBus
import arena.EventBus.Event
import rs.core.MpLogger
import rs.core.debug
import rs.lib.mp.gl.actor.Actor
import village.HumanType
import dog.DogActor
import script.ActionEvent

/**
 * Compared with getElapsedSeconds() in onThinkStep: 10 s when MpLogger.rd is set, otherwise 180 s.
 * With 180, the first think step after 180 s on the bench starts the end.
 */
private val wakeThreshold = if (MpLogger.rd) 10f else 180f

class GrandmaBenchScript() : GrandmaScript("grandma_bench"), EventBus.Listener{
    companion object {
        val wakeUpAnimations = arrayOf("bench/wake_up_grandpa", "bench/wake_up_grandpa2", "bench/wake_up_grandpa3", "bench/wake_up_grandpa4")
    }
    /**
     * Set once the elapsed time passes wakeThreshold and never cleared here, so from then on every
     * think step queues bench/end and isReadyForInteraction stays false.
     */
    private var finishing: Boolean = false
    /**
     * Counts accepted interaction responses; BenchAction stops posting interaction requests on
     * idle once this reaches 2.
     */
    private var interactionCount: Int = 0
    /**
     * Animations that isBlockedAnim always lets through for this script, together with any name
     * starting with cat/pet; the four wake-up animations are spread in from the companion array.
     */
    private val benchAnims = arrayOf(
        "bench/start",
        "bench/end",
        "bench/idle",
        *GrandmaBenchScript.wakeUpAnimations,
        "monalisa/start",
        "monalisa/idle",
        "monalisa/reaction",
        "bench/sleep_start",
        "bench/sleep_idle",
        "bench/sleep_finish",
        "bench/pet_dog"
    )

    /**
     * The arena target is built on the first getTarget call and reused after that.
     */
    private val lazyActor = lazy { GrandmaBenchActor() }

    private inner class GrandmaBenchActor : ArenaTarget() {
        /**
         * Hands back the enclosing script, so whatever runs this target runs this same instance,
         * with its counters and flags.
         */
        override fun createScript(): ActionEvent {
            return this@GrandmaBenchScript
        }
        init {
            nodeId = 34
            offsetX = BenchSeats.get(actor)
            offsetZ = 65f
            direction = 1
            flipped = true
        }
    }
    /**
     * Answer sent to dog and cat requests: 1 only while she is spawned, not finishing and no
     * battle is set, otherwise 0.
     */
    private val isReadyForInteraction: Boolean
        get() = grandma.isSpawned && !finishing && battle == null


    override fun getTarget(): ArenaTarget ? {
        return lazyActor.value
    }

    override fun requestFinish() {
        super.requestFinish()
        debug("ScriptGrandmaBench.requestFinish()")
    }

    /**
     * Reacts by event type; checkNotNull throws IllegalStateException when an event arrives
     * without a sender, or, for dog_bark and beware_road, without a sender actor.
     */
    fun dispatchEvent(event: Event) {
        val eventName = event.type
        debug("===${actor.name}.onEvent($eventName)")
        when(eventName) {
            "dog_bark", "beware_road" -> targetGrandpa(checkNotNull(event.sender?.actor))
            "appear" -> {
                val sender = checkNotNull(event.sender)
                if (sender.actor.name == "tractor") {
                    arenaHelper.play(Target.TARGET, sender.actor)
                }
            }
            "disappear" -> {
                val sender = checkNotNull(event.sender)
                // Only falls back to a random target if the leaving tractor is the actor she is
                // looking at, so any other target is kept.
                if (sender.actor.name == "tractor" && arenaHelper.targetActor == sender.actor) {
                    arenaHelper.play(Target.RANDOM)
                }
            }
            "interaction_response" -> {
                val sender = checkNotNull(event.sender)
                // Her own responses also arrive here but are skipped, since the sender must be a
                // GrandpaBenchScene; delay 1 marks an accepted request.
                if (sender is GrandpaBenchScene && event.delay == 1) {
                    // Counted before the interaction starts; rng.nextInt(2) picks
                    // BenchSleepSequence or BenchSleepRun with equal odds, both with
                    // StartMode.BOTH.
                    interactionCount++
                    val interaction = if (rng.nextInt(2) == 0) BenchSleepSequence(sender, this, ArenaBattle.StartMode.BOTH) else BenchSleepRun(sender, this, ArenaBattle.StartMode.BOTH)
                    setInteraction(interaction)
                }
            }
            "interaction_request" -> {
                debug("ScriptGrandmaBench, interaction-request...")
                val sender = checkNotNull(event.sender)
                // Grandpa gets an answer only while in his artist script, and it is always 1;
                // requests from actors matching no branch get no response.
                if (sender.actor == village.grandpa && village.grandpa.currentScript is GrandpaArtistScript) {
                    debug("ScriptGrandmaBench, interaction-request artist")
                    eventBus.post(Event("interaction_response", this, 1))
                } else if (sender.actor is DogActor) {
                    debug("ScriptGrandmaBench, interaction-request dog")
                    eventBus.post(Event("interaction_response", this, if (isReadyForInteraction) 1 else 0))
                } else if (sender.actor is CatActor) {
                    debug("ScriptGrandmaBench, interaction-request cat")
                    eventBus.post(Event("interaction_response", this, if (isReadyForInteraction) 1 else 0))
                }
            }
        }
    }

    /**
     * Called each think step: it ends any running battle, clears the interaction, then queues
     * either the end (and finishes after it) or another idle.
     */
    override fun onThinkStep() {
        if (!grandma.isSpawned) {
            val e = IllegalStateException("Grandma is not spawned unexpectedly")
            if (BuildConfig.isDebug) throw e
            ErrorLogger.report(e)
            grandma.despawn()
        }
        // Copied to a local so the null and isFinished checks see one value.
        val battle = battle
        if (battle != null && !battle.isFinished) {
            this.battle?.finish()
        }
        setInteraction(null)
        // Once past the wake threshold she plays the end animation and the script finishes after
        // it.
        if (getElapsedSeconds() > wakeThreshold) {
            finishing = true
        }
        if (finishing) {
            addScript(BenchAction("bench/end"))
            requestFinish()
        } else {
            addScript(BenchAction("bench/idle"))
        }

    }

    private fun targetGrandpa(grandpa: Actor) {
        // Only looks over while track 0 shows bench/start or bench/idle, so sleep, wake-up and pet
        // animations are not cut off.
        val currentTrackAnim = spineActor.trackAnimNames.get(0)
        if (currentTrackAnim in mutableListOf("bench/start", "bench/idle")) {
            arenaHelper.play(Target.TARGET, grandpa, 8000)
        }
    }


    override fun onApproached(data: ApproachData) {
        val actor: Actor = checkNotNull(data.cachedActor)
        if (actor.name == "grandpa") {
            targetGrandpa(actor)
        }
    }

    override fun onFinish() {
        debug("ScriptGrandmaBench.doFinish()")
        // Undoes onStart: removes this listener from every event type and drops the grandma_bench
        // event that onStart posted with the true flag.
        eventBus.removeListenerFromAll(this)
        eventBus.removeStickyEvents("grandma_bench")
    }

    override fun isBlockedAnim(baseAnim: String): Boolean {
        if (baseAnim in benchAnims) return false
        if (baseAnim.startsWith("cat/pet")) return false
        return super.isBlockedAnim(baseAnim)
    }

    override fun onEvent(e: Any?) {
        dispatchEvent(e as Event)
    }

    override fun onStart() {
        controller.setEnabled(false)
        trackedActors.add(village.grandpa)
        addScript(BenchAction("bench/start"))
        eventBus.addListener("appear", this)
        eventBus.addListener("disappear", this)
        eventBus.addListener("dog_bark", this)
        eventBus.addListener("beware_road", this)
        eventBus.addListener("interaction_request", this)
        eventBus.addListener("interaction_response", this)
        // Makes onApproached fire when grandpa comes within distance 100.
        addApproach(ApproachData("grandpa", dist = 100f))
        eventBus.post(Event("grandma_bench", this, 0, true))
    }

    override fun rotationAnim(walkAnim: String, z: Boolean): String? {
        // bench/start and bench/end are answered here and never reach GrandmaScript; every other
        // name falls through to it.
        return when (walkAnim) {
            "bench/start", "bench/end" -> if (z) "rotation/0" else null
            else -> return super.rotationAnim(walkAnim, z)
        }
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        return when (cur) {
            "bench/end" -> 0.25f
            else -> super.getTransitionDelay(cur, next)
        }
    }

    fun AnimCommand(name: String) = BenchAction(name)

    inner class BenchAction(override val actionName: String): Action() {
        override val name = "action"
        override fun onStart() {
            scriptHelper.play(0, actionName, false)
            // The interactionCount < 2 check caps this: each idle start asks again until two
            // responses have been accepted.
            if (actionName == "bench/idle" && interactionCount < 2) {
                eventBus.post(Event("interaction_request", this@GrandmaBenchScript))
            }
        }

        override fun onUpdate(dt: Float) {
            forwardTime(dt)
            finishWithTrack(0, dt)
        }
    }
}
