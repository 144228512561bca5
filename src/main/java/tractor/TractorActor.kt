package tractor

import arena.BaseArena
import critter.CreatureActor
import critter.LifeScript

/** The tractor that now and then drives along the road. */
class TractorActor(arena: BaseArena) : CreatureActor(arena, "tractor") {

    fun startLife() {
        // Each run is a new TractorScript already set to drive. Without drive() it would end at
        // once.
        runScript(LifeScript(2 * 60_000L, 6 * 60_000L) { TractorScript().apply { drive() } })
    }
}
