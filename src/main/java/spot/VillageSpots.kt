package spot

import arena.ArenaComponent
import arena.LandscapeLevel
import arena.LevelList
import nav.NavGraph
import yo.nativeland.village.map.VillageLevel

/**
 * The village's levels, one for each kind at its depth, and its spots: the nodes of the nav graph,
 * each on the level nearest in depth, and the named places where animals are put.
 */
class VillageSpots(private val paths: NavGraph) : LevelList() {
    override val levels: Array<LandscapeLevel> = arrayOf(
        VillageLevel(LandscapeLevel.Kind.BELOW_ROAD, 670f),
        VillageLevel(LandscapeLevel.Kind.ROAD, 820f),
        VillageLevel(LandscapeLevel.Kind.ABOVE_ROAD, 909f),
        VillageLevel(LandscapeLevel.Kind.TREE, 1010f),
        VillageLevel(LandscapeLevel.Kind.BENCH, 1090f),
        VillageLevel(LandscapeLevel.Kind.BACKYARD, 1500f),
    )

    fun getLevels(): List<LandscapeLevel> = levels.toList()

    /** A depth band of the village, by its depth. */
    class Band(val value: Float)

    /** The near edge of the ground strip, the road, the far edge of the ground (horizon) and the sky beyond. */
    val ground = Band(700f)
    /**
     * Reads the levels array, so it must stay declared after levels, as property initializers run
     * in source order.
     */
    val road = Band(getLevel(LandscapeLevel.Kind.ROAD).getZ())
    val horizon = Band(2000f)
    val sky = Band(2500f)

    /** Places the levels in the landscape. */
    fun attach(landscape: ArenaComponent) {
        attachAll(landscape)
    }

    /** The nav node's place, on the level nearest its depth. */
    fun getSpot(nodeId: Int): VillageSpot {
        val position = paths.getNode(nodeId).position
        // Picks the level with the smallest depth gap, e.g. a node at 850 goes to ROAD (gap 30),
        // not ABOVE_ROAD (gap 59). On a tie the earlier level in the array wins.
        val level = levels.minBy { kotlin.math.abs(it.getZ() - position.y) }
        return VillageSpot(level.kind, position)
    }

    /** The yard behind the house. */
    fun getYard(): VillageSpot = spotOf(LandscapeLevel.Kind.BACKYARD)

    /** The meadow below the road. */
    fun getMeadow(): VillageSpot = spotOf(LandscapeLevel.Kind.BELOW_ROAD)

    /** The pasture, behind the house. */
    fun getPasture(): VillageSpot = spotOf(LandscapeLevel.Kind.BACKYARD)

    /**
     * Named places sit at x 0 at their level's depth, so the yard and the pasture give equal
     * spots.
     */
    private fun spotOf(kind: LandscapeLevel.LevelId): VillageSpot =
        VillageSpot(kind, geom.Vector2(0f, getLevel(kind).getZ()))
}
