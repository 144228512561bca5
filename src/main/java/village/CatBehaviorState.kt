package village

import action.Action
import action.PlayCommand
import animal.behavior.BaseActivity
import rs.lib.mp.spine.SpineTrackEntry
import spine.actor.AnimationOptions

/**
 * A cat behaviour in three parts: [playStart], a few passes of [playLoop], then [playEnd]; the
 * behaviour ends when they have played. Its clips play at [walkSpeed] of their pace.
 */
abstract class CatBehaviorState : BaseActivity("CatBehavior") {
    var walkSpeed = 1f

    open fun playStart() {}

    open fun playLoop() {}

    open fun playEnd() {}

    override fun onStart() {
        playStart()
        // nextInt(1, 4) gives 1 to 3 loop passes.
        repeat(getRandom().nextInt(1, 4)) { playLoop() }
        playEnd()
    }

    /** Everything has played: the behaviour is over. */
    override fun onThinkStep() {
        // All the parts were queued in onStart, so the first think step ends the behaviour.
        finish()
    }

    fun runScript(action: Action) = add(action)

    /**
     * walkSpeed is read when the clip plays, so a change after queuing still applies.
     */
    fun playAnimation(name: String) = add(object : PlayCommand(name) {
        override fun play(): SpineTrackEntry? =
            script.getScriptHelper().playAnimation(0, AnimationOptions(name, false, false, false, 0f, Float.NaN, walkSpeed))
    })
}
