/*
 * Describes the grandma's bench spot, usable only while the grandma_bench tag is set, and it
 * supplies a CatGrandmaScript for the cat.
 */
package village.cat

import animal.behavior.TargetScriptAnimal
import arena.ArenaTarget.Restriction
import arena.LandscapeLevel as Location

class GrandmaBenchTarget(private val script: CatActorBase) : TargetScriptAnimal(Location.Spot.BENCH) {

    init {
        nodeId = 34
        offsetZ = 40f
        sideOffsets = arrayOf(0f, 97.5f)
        direction2 = 1
        restrictions = arrayOf(Restriction(1))
        isFlipped = true
        isAutoResolve = true
    }
    /**
     * Interactable only while the event bus carries the grandma_bench tag.
     */
    override fun checkInteractable() = script.eventBus.hasTag("grandma_bench")

    override fun createScript() = CatGrandmaScript()
}
