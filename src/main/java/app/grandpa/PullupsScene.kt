/*
 * Queues one pull-up session for the scene actor. chooseNextAction fills the command queue with
 * random failed starts, one start, a random run of default reps, a fail and an end, then a finish
 * command. Two callbacks in that queue attach the actor to the player's "branch_behind_trunk" bone
 * once the player has loaded, and detach it after the end animation. onFinish detaches it if it is
 * still attached. Each PullupAnimation also sets the same clip on the player's Spine object, so
 * actor and player play in step.
 */
package app.grandpa

import action.Animation
import arena.ArenaTarget
import rs.core.MpLogger
import rs.lib.mp.gl.actor.ActorScript
import util.Helpers
import exercise.Swing

class PullupsScene : BaseScene("grandpa_pullups") {
    private val pullupsBehavior by lazy { PullupsBehavior() }

    init {
        setExitAnimation("activity_pullups")
    }

    override fun getBehavior(): ArenaTarget {
        return pullupsBehavior
    }

    override fun chooseNextAction() {
        // Weights 0.5, 0.2, 0.1 and 0.05 pair with 0, 1, 2 and 3 failed starts before the real
        // one.
        val numFails = Helpers.pickWeighted(
            0.5f to 0,
            0.2f to 1,
            0.1f to 2,
            0.05f to 3
        )
        if (!MpLogger.rd) {
            // numFails failed starts; they are skipped only when MpLogger.rd is set.
            for (i in 0 until numFails) {
                addCommand(PullupAnimation(PULLUP_START_FAIL))
            }
        }
        // Queued after the failed starts, so the actor is attached to the player right before the
        // real start plays.
        addCallback {
            listenForStart()
        }
        addCommand(PullupAnimation(PULLUP_START))
        // A pick of 2 plays the default animation twice, and 20 plays it 20 times.
        val defaultAnimations = Helpers.randomRange(2L, 20L)
        for (i in 0L until defaultAnimations) {
            addCommand(PullupAnimation(PULLUP_DEFAULT))
        }
        addCommand(PullupAnimation(PULLUP_FAIL))
        addCommand(PullupAnimation(PULLUP_END))
        addCallback {
            stopPullupAnimation()
        }
        addCommand(createFinishCommand())
    }

    override fun onFinish() {
        // On a normal run the callback before the finish command has already detached the actor;
        // this check covers a session that ends early without detaching twice.
        if (player.hasAttached(actor)) {
            player.detachActor(actor)
        }
    }

    /**
     * Looked up through the arena on every access, not cached.
     */
    private val player: Swing
        get() = arena.getScene().getPlayer()

    private fun listenForStart() {
        player.loadAsync {
            playBranchBehindTrunk()
        }
    }

    private fun playBranchBehindTrunk() {
        player.attachActorToBone(actor, "branch_behind_trunk", "branch_behind_trunk", 40f, 170f)
    }

    private fun stopPullupAnimation() {
        player.detachActor(actor)
    }

    inner class PullupAnimation(name: String) : Animation(name) {
        override fun applyAnimation() {
            super.applyAnimation()
            player.getSpineObject().setAnimation(name)
        }
    }

    private inner class PullupsBehavior : ArenaTarget() {
        init {
            setNodeId(8)
            offsetZ = -1f
            direction = 1
            flipped = true
        }

        override fun createScript(): ActorScript {
            return this@PullupsScene
        }
    }

    companion object {
        private const val PULLUP_START = "pull_up/start"
        private const val PULLUP_DEFAULT = "pull_up/default"
        private const val PULLUP_START_FAIL = "pull_up/start_fail"
        private const val PULLUP_END = "pull_up/end"
        private const val PULLUP_FAIL = "pull_up/fail"
    }
}
