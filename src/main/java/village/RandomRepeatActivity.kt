/*
 * Counts isAiPaused calls and begins its script on the call where a random draw, or the maxRepeats
 * cap, first succeeds.
 */
package village

import arena.ActivityResult
import arena.ScriptArenaActor
import random.RandomSource

abstract class RandomRepeatActivity: ScriptArenaActor("randomRepeat") {
    var chance = 0.5f
    private var chanceScale = 1f
    private var minRepeats = 1
    private var maxRepeats = 50
    private var repeatCount = 0

    override fun isAiPaused(): Boolean {
        repeatCount++
        // Never up to minRepeats, by chance after that, always past maxRepeats
        val r = (repeatCount > minRepeats
                && RandomSource.shared.nextFloat() < chance / chanceScale)
                || repeatCount > maxRepeats
        if (r) beginScript()
        return r
    }

    override fun onActivityRequest(activityId: String): ActivityResult {
        return ActivityResult.PASS
    }

    protected fun setMinRepeats(value: Int) {
        this.minRepeats = value
    }
}
