package arena.command

import action.Action
import arena.ArenaScript
import java.util.WeakHashMap

/**
 * A meeting point of the scripts in one battle: each one counts its steps, and a step completes
 * once every partner script has reached it too or has stopped.
 */
class NextStepCommand : Action() {
    /**
     * This script's step number: 1 for its first nextStep, 2 for its second, and so on.
     */
    private var step = 0

    override fun start() {
        // Counts are kept per script, so a script's third nextStep has step 3 whatever its
        // partners have reached.
        step = (steps[script] ?: 0) + 1
        steps[script] = step
        checkPartners()
    }

    override fun update(dt: Float) {
        super.update(dt)
        checkPartners()
    }

    private fun checkPartners() {
        if (isFinished) return
        val waiting = script.getPartners().filterIsInstance<ArenaScript>().any {
            // A partner that has stopped no longer holds the step back; only a running one with a
            // lower count does.
            it.isRunning && (steps[it] ?: 0) < step
        }
        if (!waiting) complete()
    }

    override fun describe(): String = "nextStep($step)"

    companion object {
        /**
         * Weak keys, so a script's count goes with the script and does not keep it alive.
         */
        private val steps = WeakHashMap<ArenaScript, Int>()
    }
}
