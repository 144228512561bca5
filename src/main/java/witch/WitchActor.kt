package witch

import arena.BaseArena
import critter.CreatureActor
import critter.LifeScript

/** The witch on her broom, now and then flying across the sky. */
class WitchActor(arena: BaseArena) : CreatureActor(arena, "witch") {

    fun startLife() {
        // 3 * 60_000 ms is 3 minutes, 10 * 60_000 ms is 10.
        runScript(LifeScript(3 * 60_000L, 10 * 60_000L) { WitchScript() })
    }
}
