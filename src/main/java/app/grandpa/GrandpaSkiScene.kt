/*
 * Runs one skiing character through an animated scene: setup places it on a random side and spot,
 * then queues Spine animations whose events play sounds and, at the end of each batch, choose the
 * next batch. The speed resolver reads the current track time to decide ground speed, and
 * getTrackOffset adds a sideways wobble that MoveSkiAction turns into movement. MoveSkiAction
 * hides the actor and completes once it leaves the viewport. Each tick waits, places the skier
 * again and, after enough ticks, may end the scene. Bus events "beware_road" and "disappear"
 * switch a near-road mode that slows the walk animation.
 */
package app.grandpa

import geom.Direction
import util.Helpers
import geom.Vector2
import arena.EventBus
import arena.IdleAction
import app.command.EndCommand
import random.RandomSource
import action.Action
import math.Vector3
import place.Location
import rs.core.logInfo
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.SpineActor

class GrandpaSkiScene: BaseScene("grandpa_ski"), EventBus.Listener {
    /**
     * Set by "beware_road" and cleared only by a "disappear" event sent by the actor named
     * "tractor"; while set, the "ski/walk" pushes give 2 instead of 4 in rateForTrack.
     */
    private var nearRoad = false
    private var updateCount = 0
    /**
     * Read in onSetup and chooseNextAnimation, so setScenario has to be called before onSetup to
     * change placement, music or animation choice.
     */
    private var scenario: String? = null
    /**
     * Name of the animation batch that was queued last; applySpeed picks its multiplier from this.
     */
    private var animationName = "ski/push2"
    private val animationNames = arrayOf("ski/push2", "ski/walk2", "ski/walk")
    /**
     * Ticks that must pass before onTick starts its 50% chance of ending the scene.
     */
    private var maxUpdates = 4

    companion object

    /**
     * The direction is set first because applySpeed and sideXOf both depend on it; the actor is
     * then put on the level's base Z and at that side's X before the move action is added.
     */
    private fun placeSki(direction: Int, location: Location.Spot) {
        setDirection(direction)
        val level = this.arena().levels.levelFor(location)
        this.arenaActor().setLocation(location)
        this.arenaActor().setWorldZ(level.baseLevel)
        actor().setWorldX(this.arenaActor().sideXOf(direction))
        this.addScript(MoveSkiAction(this.arenaActor().sideXOf(direction)))
        applySpeed()
    }

    /**
     * Sets the target horizontal velocity to direction factor × 0.25 × the current animation's
     * multiplier; for "ski/push2" with a factor of 1 that is 0.25 × 12 = 3.
     */
    private fun applySpeed() {
        val sign = Direction.toFraction(directionIndex())
        val defaultSpeed = sign * 0.5f * 0.5f
        var dirVel = this.movement().targetVelocity().data()
        dirVel[2] = 0f
        dirVel = this.movement().targetVelocity().data()
        val sign2 = when (this.animationName) {
            "ski/push2" -> 12f
            "ski/walk2" -> 8f
            "ski/walk" -> 4f
            else -> 0f
        }
        dirVel[0] = defaultSpeed * sign2
    }

    /**
     * Used as the actor's speed resolver: speed comes only during push windows of the current
     * track, whose bounds are written as frame counts over 30, and is 0 between them. For
     * "ski/push2" at track time 0.2 (6/30), the time falls inside 4/30..13/30, so the result is 12
     * × 0.5 = 6. An unknown name yields NaN, and a missing track on channel 0 throws.
     */
    private fun rateForTrack(name: String, speed: Float): Float {
        val track = checkNotNull(this.spineObject().getState().getCurrent(0))
        val time = track.getTrackTime()
        val sign = when (name) {
            "ski/push2" -> if (((4 / 30f)..(13 / 30f)).contains(time) || ((48 / 30f)..(60 / 30f)).contains(time)) 12f else 0f
            "ski/walk2" -> if (((4 / 30f)..(14 / 30f)).contains(time) || ((33 / 30f)..(44 / 30f)).contains(time)) 8f else 0f
            "ski/walk" -> if (((10 / 30f)..(21 / 30f)).contains(time) || ((32 / 30f)..(46 / 30f)).contains(time)) (if (this.nearRoad) 2f else 4f) else 0f
            else -> Float.NaN
        }
        return sign * 0.5f
    }

    /**
     * Only an event named "snd" reported with index 5 makes a sound; any animation name besides
     * the three known ones throws.
     */
    private fun playSound(index: Int, name: String, eventName: String) {
        if (index != 5 || eventName != "snd") return
        val item = when (name) {
            "ski/push2" -> "ski_long.ogg"
            "ski/walk2" -> "ski_long.ogg"
            "ski/walk" -> "ski_short.ogg"
            else -> error("Unexpected name")
        }
        soundPlayer().playSound(item, volume = 1f)
    }

    /**
     * True only when the ambient sound is not muted and the season is exactly "winter".
     */
    override val isWinter: Boolean
        get() {
            return !this.ambientSound().isMuted() && this.season() == "winter"
        }
    private fun pickLocation(): Location.Spot {
        // Equal weights, so road and backyard are each picked half the time.
        val value = Helpers.pick(0.5f to Location.Spot.ROAD, 0.5f to Location.Spot.BACKYARD)
        return value as Location.Spot
    }

    /**
     * The random pick is still drawn in the "run_through" scenario, so the random sequence
     * advances the same way in both cases.
     */
    private fun chooseNextAnimation() {
        // In the run_through scenario the random pick is overridden by the push.
        animationName = animationNames[random().nextInt(animationNames.size)]
        if (scenario == "run_through") {
            animationName = "ski/push2"
        }
        // The repeat count comes from random().nextInt(2, 5).
        playAnimation(animationName, random().nextInt(2, 5))
    }

    /**
     * Queues count entries of one animation on channel 0. Every entry except the last only plays
     * sounds; the last also triggers chooseNextAnimation, which keeps the chain going. With count
     * 3, two sound-only entries are queued, then one chaining entry.
     */
    private fun playAnimation(name: String, count: Int) {
        animationName = name
        for (i in 0 until count - 1) {
            val entry = checkNotNull(animationState().addAnimation(0, name, false, i > 0))
            entry.setListener { state, index, trackEntry, eventName ->
                handleSoundEvent(name, state, index, trackEntry, eventName)
            }
        }
        val entry = checkNotNull(animationState().addAnimation(0, name, false, true))
        entry.setListener { state, index, trackEntry, eventName ->
            handleWalkEvent(name, state, index, trackEntry, eventName)
        }
    }

    private fun handleSoundEvent(name: String, state: SpineAnimationState, index: Int, trackEntry: SpineTrackEntry, eventName: String) {
        playSound(index, name, eventName)
    }

    /**
     * A listener index of 3 on the last entry of a batch is what queues the following batch.
     */
    private fun handleWalkEvent(name: String, state: SpineAnimationState, index: Int, trackEntry: SpineTrackEntry, eventName: String) {
        playSound(index, name, eventName)
        if (index == 3) {
            chooseNextAnimation()
        }
    }

    /**
     * Only "ski/walk" has its own offset: -1.01 in its first push window, 0.99 in its second,
     * -0.01 otherwise; other animations and an empty channel 0 use the base value or 0.
     */
    override fun getTrackOffset(): Float {
        val track = this.spineObject().getState().getCurrent(0) ?: return 0f
        val name = track.getAnimationName()
        val time = track.getTrackTime()
        when (name) {
            "ski/walk" -> {
                if (((10 / 30f)..(21 / 30f)).contains(time)) return -1.01f
                if (((32 / 30f)..(43 / 30f)).contains(time)) return 0.99f
                return -0.01f
            }
            else -> return super.getTrackOffset()
        }
    }

    /**
     * Waits 5–15 s, then places the skier again, on side 2 if it is right of X 0 and on side 1
     * otherwise. From the fourth tick onward, each tick has a 50% chance of adding EndCommand.
     */
    override fun onTick() {
        this.waitFor(Helpers.randomLong(5000L, 15000L))
        placeSki(if (this.actor().getWorldX() > 0f) 2 else 1, pickLocation())
        if (++this.updateCount >= maxUpdates && RandomSource.shared.nextFloat() < 0.5f) {
            addScript(EndCommand())
        }
    }

    fun setScenario(value: String?) {
        scenario = value
    }

    /**
     * Moves the actor every frame until it leaves the viewport; targetX is only used in describe.
     */
    inner class MoveSkiAction(private val targetX: Float): Action() {
        override fun onStart() {
            actor.setVisible(true)
        }

        override fun onUpdate(dt: Float) {
            // The heading has no Y part, so the perpendicular added below is (0, x), and the
            // velocity works out to (x, x × offset × direction3 factor).
            val target = Vector2(Direction.toFraction(actor.getDirection()) * 1f, 0f)
            val velocity = target + Vector2(-target.toArray()[1], target.toArray()[0]).times(getTrackOffset() * Direction.toFraction(direction3))
            getCommandFactory().moveTo(velocity, getCommandFactory().getSpeed(), dt)
            if (arenaActor.isBeyondViewport()) {
                hideSki()
            }
        }

        /**
         * Zeroes the movement vector before completing so the actor does not keep drifting while
         * hidden.
         */
        private fun hideSki() {
            actor.setVisible(false)
            getCommandFactory().setVector(Vector3(0f, 0f, 0f))
            complete()
        }

        override fun describe(): String {
            return "moveSki(targetX=" + this.targetX + ")"
        }
    }

    override fun unsubscribe() {
        eventBus().removeListenerFromAll(this)
    }

    /**
     * Handles only the two event types registered in onSetup; any other type is ignored.
     */
    fun onSkiEvent(e: EventBus.Event) {
        if (isDebug()) {
            logInfo("===" + actor().getName() + ".onEvent(" + e.getType() + ")")
        }
        val type = e.getType()
        when (type) {
            "beware_road" -> {
                this.nearRoad = true
                // The current entry's listener is detached before four "ski/walk" repeats are
                // queued.
                val current = this.arenaActor().getTrackEntries().get(0)
                if (current != null) {
                    current.removeListener()
                }
                playAnimation("ski/walk", 4)
            }
            "disappear" -> {
                // A "disappear" event with no sender throws; from any sender but the tractor it is
                // ignored.
                val tractor = checkNotNull(e.getSender())
                if (tractor.actor().getName() != "tractor") return
                this.nearRoad = false
            }
        }
    }

    override fun onEvent(event: Any?) {
        // Anything that is not an EventBus.Event fails the cast and throws.
        onSkiEvent(event as EventBus.Event)
    }

    /**
     * Order matters here: movement and the speed resolver are set before placeSki calls
     * applySpeed, and listeners are added before the first animation chain starts. The
     * "run_through" scenario has no music, always starts on the road on side 1 and adds an
     * IdleAction.
     */
    override fun onSetup() {
        this.movement().setInertiaMode(SpineActor.InertiaMode.INERTIA)
        this.movement().setFriction(0.5f)
        this.movement().setBraking(false)
        this.arenaActor().setSpeedResolver { n, sp -> rateForTrack(n, sp) }
        var musicName: String? = "sport2"
        if (scenario == "run_through") musicName = null
        this.music().setPath(musicName)
        stopAnimation()
        if (scenario == "run_through") {
            placeSki(1, Location.Spot.ROAD)
            addScript(IdleAction())
        } else {
            placeSki(Direction.fromRandom(), pickLocation())
        }
        this.eventBus().addListener("beware_road", this)
        this.eventBus().addListener("disappear", this)
        chooseNextAnimation()
    }

}
