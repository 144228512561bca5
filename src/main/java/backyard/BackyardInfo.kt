package backyard

import arena.ArenaActor
import geom.Vector2
import place.PlaceMap

/**
 * Where [actor] is in the village's yard: the zone of the level it stands on, and whether a point
 * lies on the grounds it can walk to (within the arena's viewport range at that depth).
 */
class BackyardInfo(private val actor: ArenaActor) {
    val zone: PlaceMap.Zone?
        get() = PlaceMap.Zone.of(actor.state2)

    /** Whether [target] is set and lies within the walkable width of the yard at its depth. */
    fun contains(target: Vector2?): Boolean {
        if (target == null) return false
        // The walkable x range depends on the depth in values[1]; values[0] is x, and both ends
        // count.
        val range = actor.arena.getViewportRange(target.values[1])
        return target.values[0] >= range.start && target.values[0] <= range.end
    }
}
