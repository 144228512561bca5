/*
 * Runs a cat-petting script with the grandma. Each think step asks the event bus for a partner; if
 * none answers, the cat yawns and waits a random number of seconds. This repeats until 60 seconds
 * have elapsed. Helper methods move the cat's skeleton into the grandma skeleton's "cat" slot and
 * hide the cat actor, or undo both.
 */
package village.cat

import app.feed.CatPetSequence
import app.grandma.GrandmaActor
import arena.ArenaScript
import arena.EventBus
import app.command.WaitCommand
import geom.Vector2
import app.localtime.TimeUtils

class CatGrandmaScript : CatActorBase("CatGrandmaPet") {
    override fun onAttach() {
        eventBus.addListener("interaction_response", this)
    }

    override fun onDetach() {
        eventBus.removeListener("interaction_response", this)
    }

    override fun onThinkStep() {
        // 一定時間で自動で終了
        if (elapsedSeconds >= 60f) {
            if (isRunning) end()
            return
        }
        if (!requestInteraction()) {
            startAnimation("idle/yawns_in_profile")
            scheduleYawn()
        }
    }

    private fun requestInteraction(): Boolean {
        response = 0
        // The interaction is created only if an interaction_response with code 1 reached onEvent
        // during this dispatch. The return value also counts an interaction that was set earlier.
        eventBus.dispatch(EventBus.Event("interaction_request", this, interactionDelay))
        if (response == 1) {
            interaction = CatPetSequence(this, checkNotNull(responseTarget))
        }
        return interaction != null
    }

    private fun scheduleYawn() {
        val d = rng.nextLong(2, 10)
        // The random count is in seconds, so a draw of 4 waits 4000 ms.
        runCommand(WaitCommand(d * 1000L))
    }

    override fun onEvent(event: EventBus.Event) {
        if (event.type != "interaction_response") return
        response = event.delay
        responseTarget = event.sender
    }

    override fun onStop() {
        host.cat.setLastPetTime(TimeUtils.getTimeOrNow())
    }

    private var response = 0
    private var responseTarget: ArenaScript? = null
    private val actorSkeleton: GrandmaActor get() = host.grandma

    fun attachCatToSkeleton() {
        // The offset is scaled by the cat-to-grandma scale ratio. With cat scale 0.5 and grandma
        // scale 1, (135+10, 90+28) becomes (72.5, 59).
        val scale = cat.scale / actorSkeleton.scale
        val c = Vector2((attachOffset.values[0] + 10f) * scale, (attachOffset.values[1] + 28f) * scale)
        actorSkeleton.spineObject.attachSkeletonToSlot(
            "cat", "cat", 0f, -scale, 0f, 0f, 0f,
            c.values[0], c.values[1], 0f, true, cat.spineObject2
        )
        cat.setVisible(false)
    }

    fun detachCatFromSkeleton() {
        actorSkeleton.spineObject.removeSkeletonFromSlot("cat")
        cat.setVisible(true)
    }

    override fun onAiRemoved() {
        if (isRunning) {
            end()
        }
    }

    val isHidden: Boolean get() = !cat.isVisible()

    companion object {
        private val attachOffset = Vector2(135f, 90f)
        val restOffset = Vector2(270f, 0f)
    }
}
