/*
 * Runs a cat's fishing routine driven by the event bus. Each think step does one of three things:
 * it finishes the script when no fishing event is pending, it starts a bucket interaction or a new
 * fishing session after a long wait, or it sits and checks again a second later. Queued callbacks
 * set isFishing and the shared host.cat.fishingTime when a session starts and clear isFishing when
 * it ends. onEvent ignores bus events while a session runs and before onStart's callback has run.
 */
package village.cat

import animal.behavior.BaseActivity
import animal.behavior.Pose
import app.feed.FishingCatScript
import arena.ArenaScript
import arena.EventBus
import arena.IdleAction
import action.Action
import action.Animation
import geom.Direction
import rs.core.debug
import app.localtime.TimeUtils
import kotlin.random.Random

class CatFishingScript : CatActorBase("CatFishing") {
    private var isFishing = false
    private var responseCode = 0
    private var responseTarget: ArenaScript? = null

    override fun onAttach() {
        eventBus.addListener("interaction_response", this)
        eventBus.addListener("fishing", this)
        eventBus.addListener("fishing_success", this)
    }

    override fun onDetach() {
        eventBus.removeListenerFromAll(this)
    }

    override fun onStart() {
        setPose(Pose.SIT)
        addCallback { interactionReady = true }
    }

    override fun onThinkStep() {
        // No pending fishing event means the routine is over, so listeners are dropped and the cat
        // stands before finishing.
        if (!eventBus.hasPendingEvent("fishing")) {
            returnToStand()
            return
        }

        if (eventBus.hasPendingEvent("fishing_sleep")) {
            // Example: a fishingTime of 10000 and a current time of 75000 give 65000 ms, which is
            // over the limit, so the cat picks one of the two branches with equal odds.
            val waitingTime = TimeUtils.getTimeOrNow() - host.cat.fishingTime
            if (waitingTime > 60000L) {// 待機開始から1分以上経過
                if (Random.nextFloat() < 0.5f) {
                    requestBucketInteraction()
                    return
                } else {
                    // 釣りを続ける
                    startFishingSession()
                    return
                }
            }
        }
        startAnimation("sit/default")
        waitFor(1000L) //次の更新を1秒後に予約
    }

    private fun startFishingSession() {
        // 釣り
        addCallback { startFishing(it) }
        playAnimation("grandpa/fisher/to_bucket")
        playAnimation("grandpa/fisher/fishing_steal");

        playAnimation("grandpa/fisher/eat_fish");
        addCallback { stopFishing(it) }
        addBehavior(CatChillBehavior().apply { setChillEnabled(false) })
        setPose(Pose.STAND)
        val bp = BaseActivity.Posing(direction3)
        bp.setLooping(true)
        runCommand(bp)
        setPose(Pose.SIT)
    }

    /**
     * The code resets the response field and checks it right after dispatch. It reads 1 only when
     * onEvent received an interaction_response before dispatch returned, and the sender stored
     * there becomes the interaction partner.
     */
    private fun requestBucketInteraction(): Boolean {
        responseCode = 0
        eventBus.dispatch(EventBus.Event("interaction_request", this, interactionDelay))
        if (responseCode == 1) {
            // 釣りバケツの移動と釣りを実行
            val animalTarget = checkNotNull(responseTarget)
            playAnimation("grandpa/fisher/to_bucket");
            addCallback { interaction = FishingCatScript(this, animalTarget) }
            return true
        }
        return false
    }

    private fun returnToStand() {
        eventBus.removeListenerFromAll(this)
        setPose(Pose.STAND)
        finishLater()
    }

    override fun onStop() {
        host.cat.pose = Pose.STAND
    }

    override fun onEvent(event: EventBus.Event) {
        if (!interactionReady || isFishing) return
        when (event.type) {
            "interaction_response" -> {
                // The event's delay field carries the response code that requestBucketInteraction
                // compares against 1.
                responseCode = event.delay
                responseTarget = event.sender
            }

            "fishing_success" -> {
                debug("cat, event: " + event.type)
                // A success clears every queued command before the success animation is queued,
                // which cuts short any animations still waiting.
                commandQueue.clear()
                val a = Animation("grandpa/fisher/fishing_success", true)
                add(a)
            }
        }
    }

    private fun startFishing(event: Action) {
        isFishing = true
        host.cat.fishingTime = TimeUtils.getTimeOrNow()
    }

    private fun stopFishing(event: Action) {
        direction3 = Direction.flip(direction3)
        host.cat.pose = Pose.STAND
        isFishing = false
    }

    private var interactionReady = false

    companion object
}
