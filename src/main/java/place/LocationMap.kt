package place

import arena.LandscapeLevel
import village.VillageArena

/** Where the yard's places lie: [pointOf] gives a place's point (its depth). */
class LocationMap(private val arena: VillageArena) {
    enum class Location {
        BACKYARD,
        ABOVE_ROAD,
        ROAD,
        BELOW_ROAD
    }

    class Point(private val depth: Float) {
        /** The world z (depth) of the place. */
        fun z(): Float = depth
    }

    /**
     * Each Location needs a LandscapeLevel.Kind with the same name, or valueOf throws
     * IllegalArgumentException. Every call makes a new Point.
     */
    fun pointOf(location: Location): Point =
        Point(arena.landscapeModel.getLevel(LandscapeLevel.Kind.valueOf(location.name)).getZ())
}
