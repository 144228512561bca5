/*
 * Describes the tree spot where the cat fishes. Its offsets depend on whether the season is
 * winter, it is usable only under the fishing tag, and it supplies a CatFishingScript.
 */
package village.cat

import animal.behavior.TargetScriptAnimal
import arena.ArenaTarget.Restriction
import arena.LandscapeLevel as Location

class FishingTreeTarget(private val script: CatActorBase) : TargetScriptAnimal(Location.Spot.TREE) {

    init {
        val season = script.arenaActor.arena.landscapeContext.model.seasonState.seasonId
        nodeId = 18
        // Winter uses offsetZ -42 and side offsets -130 and 0; any other season uses -10 and -140
        // and 0.
        offsetZ = if (season == "winter") -42f else -10f
        sideOffsets = if (season == "winter")  arrayOf(-130f, 0f) else arrayOf(-140f, 0f)
        direction2 = 2
        restrictions = arrayOf(Restriction(1))
        isFlipped = true
        isAutoResolve = true
    }
    /**
     * Interactable only while the event bus carries the fishing tag.
     */
    override fun checkInteractable() = script.eventBus.hasTag("fishing")

    override fun createScript() = CatFishingScript()
}
