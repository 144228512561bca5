package witch

import arena.BaseArena
import critter.CreatureActor
import critter.LifeScript

/** Baba Yaga in her mortar, now and then flying across the sky. */
class YagaActor(arena: BaseArena) : CreatureActor(arena, "yaga") {

    fun startLife() {
        // 4 * 60_000 ms is 4 minutes, 12 * 60_000 ms is 12.
        runScript(LifeScript(4 * 60_000L, 12 * 60_000L) { YagaScript() })
    }
}
