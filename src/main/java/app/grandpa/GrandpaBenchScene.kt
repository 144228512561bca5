/*
 * Runs grandpa's bench routine. playSequence queues a walk to nav node 34, the sit clip and a
 * first chicken-feeding clip before calling the base playSequence. buildScene then adds one more
 * weighted idle clip, or, once feeding is true or elapsedSeconds passes 120, a get-up clip
 * followed by delay, wait, finish and idle commands. The feeding action and the event handler
 * share state: canFeed limits each feeding clip to one flock feed, and the queue's current command
 * decides the answer to grandma's request.
 */
package app.grandpa

import util.WeightedPicker
import geom.Vector2
import app.command.ActivityStep
import app.command.DelayAction
import app.command.WaitAction
import arena.EventBus
import arena.IdleAction
import action.Action
import action.Animation
import spine.actor.AnimationOptions

class GrandpaBenchScene : BaseScene("grandpa_bench_chicken_feed"), EventBus.Listener {
    /**
     * Index 0, the sit clip, is also what SitAction, getWalkAnim and getTransitionTime compare
     * against.
     */
    private val benchAnims = arrayOf(
        "bench/bench_sit",
        "bench/bench_idle_1",
        "bench/bench_idle_2",
        "bench/bench_idle_feed_chicken"
    )
    private var feeding = false
    /**
     * Set to true whenever a FeedChickenAction starts and cleared right after the flock is fed.
     */
    private var canFeed = true

    /**
     * The feeding clip carries weight 2; each plain idle carries weight 1.
     */
    private val idleRandomizer = WeightedPicker(arrayOf(1f to "bench/bench_idle_1",
        1f to "bench/bench_idle_2",
        2f to "bench/bench_idle_feed_chicken"))

    inner class GetUpAction : Action() {
        override val name: String
            get() = "getup"

        override fun onStart() {
            // Plays the sit clip again with explicit AnimationOptions instead of play, as the
            // get-up motion.
            getAnimation().playAnimation(0, AnimationOptions("bench/bench_sit", false, false, true))
        }

        override fun onUpdate(dt: Float) {
            updateTrack(0, dt)
            updateCurrentAction(dt)
        }
    }

    inner class FeedChickenAction(animName: String) : Action() {
        private val anim = animName
        /**
         * Built once per instance, for example "action(bench/bench_idle_2)".
         */
        private val name_ = "action($anim)"

        override val name: String
            get() = name_

        override fun onStart() {
            // Re-arms feeding so that two feeding clips in a row each feed once.
            canFeed = true
            getAnimation().play(0, anim, false)
        }

        override fun onUpdate(dt: Float) {
            val track = spineActor.getTrackEntries()[0]
            // Only the feeding clip feeds, and only while track 0 holds an entry.
            if (anim == "bench/bench_idle_feed_chicken" && canFeed && track != null) {
                // Fraction of the clip played: trackTime 1.2 of a 2.0 duration gives 0.6, which
                // passes 0.5, so the flock is fed once just past the midpoint.
                val p = track.trackTime / track.trackDuration
                if (p > 0.5f) {
                    village.chickenFlock.feed(34)
                    canFeed = false
                }

            }

            updateTrack(0, dt)
            updateCurrentAction(dt)
        }
    }

    inner class SitAction : Action() {
        override val name: String
            get() = "sit"

        override fun onStart() {
            getAnimation().play(0, benchAnims[0], false)
        }

        override fun onUpdate(dt: Float) {
            updateTrack(0, dt)
            updateCurrentAction(dt)
        }
    }

    override fun buildScene() {
        // Get-up path: feeding is true or more than 120 seconds have elapsed; otherwise one more
        // idle clip is queued.
        if (feeding || (elapsedSeconds > 120f)) {
            addCommand(GetUpAction())
            addCommand(DelayAction(2))
            addCommand(WaitAction())
            addCommand(createFinishCommand())
            addCommand(IdleAction())
        }
        else {
            addCommand(FeedChickenAction(idleRandomizer.pick()))
        }
    }

    fun handleEvent(event: EventBus.Event) {
        // Grandma on her bench asks him to doze with her: yes while he sits feeding the chickens.
        if (event.type == "interaction_request" && event.sender is app.grandma.GrandmaBenchScript) {
            eventBus.post(EventBus.Event("interaction_response", this, if (commandQueue.current is FeedChickenAction) 1 else 0))
        }
    }

    override fun registerEvents() {
        // Listens only for "interaction_request", the one type handleEvent answers.
        eventBus.addListener("interaction_request", this)
    }

    override fun onResume() {
        super.onResume()
        // Detaches from every event type on resume, so requests are answered only between
        // registerEvents and the next resume.
        eventBus.removeListenerFromAll(this)
    }

    override fun onEvent(event: Any?) {
        // The cast throws ClassCastException for any argument that is not an EventBus.Event.
        return handleEvent(event as EventBus.Event)
    }

    override fun playSequence() {
        resetDirection()

        // The walk target is the bench's x at a fixed y of 65.
        val point = Vector2(nav.getNode(34).position.values[0], 65f)
        // The step keeps node 34 and gets the adjusted destination.
        val step = ActivityStep(34)
        step.destination = point
        addCommand(step)

        addCommand(SitAction())
        addCommand(FeedChickenAction("bench/bench_idle_feed_chicken"))

        super.playSequence()
    }

    override fun getWalkAnim(walkAnim: String, forward: Boolean): String? {
        // Leaving the sit clip: backward gives null, forward starts with "rotation/0"; other clips
        // go to the base.
        if (walkAnim == benchAnims[0]) {
            return if (!forward) null else "rotation/0"
        }

        return super.getWalkAnim(walkAnim, forward)
    }

    /**
     * Sit-to-sit transitions take 0.1; every other pair uses the base time.
     */
    override fun getTransitionTime(cur: String, next: String) = if (cur == next && cur == benchAnims[0]) 0.1f
    else super.getTransitionTime(cur, next)

    /** Grandpa nudges the one asleep beside him. */
    inner class WakeUpCommand : Animation("bench/bench_wake_up")

    /** Plays the clip [name] once. */
    inner class AnimCommand(name: String) : Animation(name)

    companion object {
        /** His sleep on the bench: falling asleep, then dozing. */
        val sleepAnims = arrayOf("bench/bench_sleep_start", "bench/bench_sleep_idle", "bench/bench_sleep_idle", "bench/bench_sleep_idle")
    }
}
