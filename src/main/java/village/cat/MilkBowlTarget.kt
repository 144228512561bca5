/*
 * Describes the milk bowl spot on the bench level. Its height comes from BowlController, and it is
 * usable only while the bowl is attached and not active. It supplies a CatDrinkMilkBehavior.
 */
package village.cat

import script.ActionEvent
import animal.behavior.TargetScriptAnimal
import arena.ArenaTarget.Restriction
import arena.LandscapeLevel as Location
import village.BowlController

class MilkBowlTarget(private val script: CatActorBase) : TargetScriptAnimal(Location.Spot.BENCH) {

    init {
        nodeId = 2
        offsetZ = BowlController.getBowlHeightOffset()
        sideOffsets = arrayOf(2f, 78f)
        restrictions = arrayOf(Restriction(1), Restriction(2), Restriction(3, 2))
        isFlipped = true
        isAutoResolve = true
        isSkipped = true
    }
    private val bowl: BowlController
        get() = script.village.bowlController

    /**
     * Filling is not checked here; callers check isFilled themselves.
     */
    override fun checkInteractable() = bowl.isBowlAttached() && !bowl.isActive()

    override fun createScript(): ActionEvent = CatDrinkMilkBehavior()

    override fun toString(): String {
        return "TargetCatMilkBowl"
    }
}
