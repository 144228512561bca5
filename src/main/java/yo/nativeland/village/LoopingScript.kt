package yo.nativeland.village

import app.script.ScriptBase

/**
 * A [ScriptBase] that loops at least loopCount times, then once more on each think step with
 * probability loopChance, and ends when a roll fails.
 */
abstract class LoopingScript(id: String = "loop") : ScriptBase(id) {
    private var loopChance = 0f
    private var loopCount = 1
    private var loops = 0

    fun setLoopChance(value: Float) {
        loopChance = value
    }

    fun setLoopCount(value: Int) {
        loopCount = value
    }

    override fun onThinkStep() {
        // With loopChance 0 and loopCount 1, step one counts a loop and step two completes. With
        // loopChance 1 a roll never fails, so it never completes.
        if (!isComplete() && loops >= loopCount && rng.nextFloat() >= loopChance) {
            complete()
        }
        if (!isComplete()) loops++
        super.onThinkStep()
    }

    override fun reset() {
        // Clears the count so a restarted script again loops at least loopCount times.
        loops = 0
        super.reset()
    }
}
