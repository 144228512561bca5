/*
 * Describes the tree spot where the cat climbs, with fixed offsets and restrictions, and it
 * supplies a CatOnTreeScript.
 */
package village.cat

import script.ActionEvent
import animal.behavior.TargetScriptAnimal
import arena.ArenaTarget.Restriction
import arena.LandscapeLevel as Location

class TreeShakeTarget(private val script: CatActorBase) : TargetScriptAnimal(Location.Spot.TREE) {
    init {
        nodeId = 8
        offsetZ = -3f
        sideOffsets = arrayOf(-132f, -10f)
        restrictions = arrayOf(Restriction(1, 2), Restriction(2, 1))
        isFlipped = true
        isAutoResolve = true
    }

    /**
     * Always usable; CatWanderScript gates it by the tree_shake tag and whether the cat is
     * approaching.
     */
    override fun checkInteractable() = true

    override fun createScript(): ActionEvent = CatOnTreeScript()
}
