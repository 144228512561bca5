package critter

import rs.lib.mp.gl.actor.ActorScript
import kotlin.random.Random

/**
 * A creature's life: after a random pause of [minMs] to [maxMs], it plays the appearance that
 * [appearance] makes, then pauses again, for as long as the life runs.
 */
class LifeScript(
    private val minMs: Long,
    private val maxMs: Long,
    private val appearance: () -> ActorScript,
) : CreatureScript() {
    override fun begin() {
        pause()
    }

    private fun pause() {
        // Pauses from minMs up to just under maxMs: 1000 and 5000 give 1000 to 4999 ms.
        wait(minMs + (Random.nextDouble() * (maxMs - minMs)).toLong()) {
            runSubScript(appearance())
        }
    }

    override fun doSubScriptFinish(script: ActorScript) {
        // Once this life has finished, an appearance that ends starts no new pause.
        if (isRunning) pause()
    }
}
