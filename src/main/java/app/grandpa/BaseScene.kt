package app.grandpa

import action.Action
import app.command.FinishCommand
import arena.AnimationTrackController
import arena.ArenaScript
import character.HeadController
import util.Helpers

/**
 * The base of grandpa's scenes: an [ArenaScript] whose start hook is [onStart], whose think hook
 * is [onThinkStep] and whose cleanup hook is [onFinish], with the head controller that turns
 * grandpa's head on its own track while the body plays the scene.
 */
abstract class BaseScene(id: String) : ArenaScript(id) {
    private val head: HeadController by lazy { HeadController(this) }

    /** Cleanup when the scene finishes, before the script lets go of the actor. */
    protected open fun onFinish() {}

    override fun doFinish() {
        onFinish()
        head.setMode(HeadController.Mode.NONE)
        super.doFinish()
    }

    override fun doTick(dt: Long) {
        super.doTick(dt)
        if (isRunning) head.update(dt / 1000f)
    }

    fun addCommand(cmd: Action) {
        add(cmd)
    }

    fun createFinishCommand(): Action = FinishCommand()

    fun getTrackController(): AnimationTrackController = getScriptHelper()

    fun getHeadController(): HeadController = head

    /** Stops the body clip now playing on track 0, so the next one starts from no mix. */
    fun stopAnimation() {
        getScriptHelper().stop(0)
    }

    /** Seconds the head rests after [headAnim] before the next head turn. */
    open fun getHeadAnimationDelay(headAnim: String): Float {
        return Helpers.randomFloat(2f, 5f)
    }
}
