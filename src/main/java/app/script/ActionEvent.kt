package app.script

import action.Action
import app.command.ActivityStep
import arena.ArenaTarget
import geom.Vector2
import target.TargetCommand

/**
 * Takes the actor to [target] and runs the target's script there, as the activity named by
 * [setActivityName]; the callback hears this script when it finishes.
 */
open class ActionEvent(private val target: ArenaTarget) : ScriptBase("action_event") {
    private var callback: ((ActionEvent) -> Unit)? = null
    private var activityName: String? = null

    fun setCallback(value: (ActionEvent) -> Unit) {
        callback = value
    }

    fun setActivityName(value: String) {
        activityName = value
    }

    override fun onStart() {
        // The activity is set as the one being gone to before the walk is queued, so arriving can
        // enter it.
        activityName?.let { arenaActor.goingActivity = it }
        add(TargetCommand(target))
        // Queued after the walk, so the activity is entered only once the actor has reached the
        // target.
        addCallback { if (activityName != null) arenaActor.enterGoingActivity() }
        complete()
    }

    override fun onFinish() {
        // The activity is finished only while it is still the active one; the callback runs either
        // way.
        if (arenaActor.isActivityActive(activityName)) arenaActor.finishActivity()
        callback?.invoke(this)
    }

    /** Walks the actor to [pos]. */
    class Target(pos: Vector2) : Action() {
        private val step = ActivityStep().apply { destination = pos }

        override fun start() {
            // The step goes to the head of the queue, so the walk runs right after this action
            // completes.
            script.getCommandQueue().push(step)
            complete()
        }
    }
}
