package animal.behavior

import action.Action
import app.command.BubbleActivity
import app.command.WaitCommand
import arena.ActivityResult
import arena.ArenaScript
import arena.IdleAction
import script.ActionEvent
import spine.actor.AnimationOptions

/**
 * A script of an animal actor.
 */
abstract class BaseActivity(id: String) : ArenaScript(id) {
    /**
     * Throws if the script runs on an actor that is not an Animal.
     */
    val animal: Animal
        get() = arenaActor as Animal

    val behavior: Animal
        get() = animal

    val flags: UInt
        get() = getFlags().toUInt()

    val projector
        get() = getLandscape().projector

    override fun onStart() {
        // Subclasses put their start in onSceneStart, not in onStart.
        onSceneStart()
    }

    /** Called when the script starts. */
    protected open fun onSceneStart() {
    }

    override fun onThinkStep() {
        onSceneUpdate()
        // Thinks again when what it queued has run.
        val queue = getCommandQueue()
        // The IdleAction goes after the plan only when live commands wait. Cancelled ones do not
        // count, and an empty plan adds nothing.
        if ((queue.pendingCommands + queue.deferredCommands).any { !it.isCancelled }) add(IdleAction())
    }

    // A queue run dry (a plan queued from a callback, or emptied by a scene) thinks again.
    override fun doTick(dt: Long) {
        // Done before super, so a plan queued here already runs in this tick.
        thinkAgainIfEmptied()
        super.doTick(dt)
    }

    /** One think step: the script queues its next commands. */
    protected open fun onSceneUpdate() {
    }

    override fun onActivityRequest(activityId: String): ActivityResult = onActivityRequested(activityId)

    /** Whether the animal takes up [activityId] now; it rejects by default. */
    protected open fun onActivityRequested(activityId: String): ActivityResult = ActivityResult.REJECT

    /** Whether the animal's walk target is drawn again each step. */
    var redrawEnabled = true

    fun queueActivity(command: Action) {
        add(command)
    }

    /** Runs [activity] as a sub-script once the commands before it are done. */
    fun startActivity(activity: ActionEvent) {
        // Queued, not started now; it waits behind the commands already in the queue.
        add(activity)
    }

    fun waitFor(ms: Long) {
        add(WaitCommand(ms))
    }

    /** Turns the animal to [direction]. */
    class TurnActivity(direction: Int) : BubbleActivity() {
        init {
            setDirection(direction)
        }
    }

    /** Turns the animal to the side [leg] as a step of its walk. */
    inner class TurnStep(leg: Int) : BubbleActivity() {
        init {
            setDirection(leg)
        }
    }

    /** Keeps the animal busy where it is for a moment before its next plan. */
    class Busy : WaitCommand(1000L)

    /** Ends the script that runs it: the animal leaves the activity. */
    class ExitActivity : Action() {
        override fun start() {
            // The command completes before the script finishes, so the queue has removed it as
            // done first.
            complete()
            script.finish()
        }

        override fun describe(): String = "exit"
    }

    /** Turns the animal to [direction], then holds its idle pose; looping, the idle plays on. */
    class Posing(direction: Int) : BubbleActivity() {
        private var looping = false

        init {
            setDirection(direction)
        }

        fun setLooping(value: Boolean) {
            looping = value
        }

        override fun doFinish() {
            // With no idle clip, the actor keeps whatever plays on track 0.
            val idle = script.arenaActor.idleAnimation ?: return
            // doFinish only runs for a command that was running, so a Posing cancelled before it
            // started plays no idle.
            script.getScriptHelper().playAnimation(0, AnimationOptions(idle, looping))
        }
    }
}
