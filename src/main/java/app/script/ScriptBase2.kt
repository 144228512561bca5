package app.script

import app.command.ActivityStep
import app.grandpa.BaseScene
import arena.ArenaScript
import arena.ArenaTarget
import target.TargetCommand

/**
 * A wandering script: each think step it runs a set script first, if any, then lets
 * [selectActivity] choose what to do next, walking when nothing else is chosen.
 */
abstract class ScriptBase2(id: String) : ScriptBase(id) {
    /** The scripts [pickNextScript] chooses from. */
    abstract val scriptList: Array<ArenaScript>

    private var script: ArenaScript? = null
    private var callback: ((ArenaScript) -> Unit)? = null

    /** Runs [script] before anything else; [callback] hears it when it finishes. */
    fun setScript(script: ArenaScript, callback: ((ArenaScript) -> Unit)? = null) {
        this.script = script
        this.callback = callback
    }

    /** Drops a set script, so the first think step chooses at random. */
    fun randomize() {
        script = null
        callback = null
    }

    fun decideNext() {
        val s = script
        if (s != null) {
            // Cleared before it is added, so the set script runs only once and later steps choose
            // afresh.
            script = null
            // The callback is taken now, so a later setScript() cannot swap it before this script
            // finishes.
            val cb = callback
            add(s) { if (cb != null) cb(s) }
            return
        }
        selectActivity()
    }

    protected open fun selectActivity() {
        startWalk()
    }

    /** A random one of the available scripts, or null when none is. */
    fun pickNextScript(): ArenaScript? = scriptList.onEach { it.actor = actor }.filter {
        when (it) {
            is ScriptBase -> it.isAvailable()
            is BaseScene -> it.isAvailable
            else -> true
        }
    }.randomOrNull(rng)

    /** Runs [script]; one with a target of its own runs at that place, once the actor has walked there. */
    fun startAction(script: ArenaScript) {
        val place = script.getTarget()
        // A script without a target runs where the actor stands.
        if (place != null) setAction(place) else add(script)
    }

    /** Goes to [place] and runs its script there. */
    fun setAction(place: ArenaTarget) = add(TargetCommand(place))

    fun runTask(task: script.ActionEvent) = add(task)

    /** Walks to one of the village's walking nodes. */
    fun startWalk() {
        // Each of the four nodes is equally likely, drawn with the script's rng.
        add(ActivityStep(WALK_NODES.random(rng)))
    }

    companion object {
        private val WALK_NODES = intArrayOf(9, 34, 2, 3)
    }
}
