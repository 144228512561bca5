package spot

import arena.LandscapeLevel
import geom.Vector2

/** A place of the village: the level it lies on (its kind) and its ground position (x, z). */
class VillageSpot(private val kind: LandscapeLevel.LevelId, val position: Vector2) {
    fun getKind(): LandscapeLevel.LevelId = kind

    /** The village's level kinds. */
    object Kind {
        /**
         * These are the landscape's own level ids, so a spot's kind matches LandscapeLevel.Kind
         * directly.
         */
        @JvmField val BACKYARD: LandscapeLevel.LevelId = LandscapeLevel.Kind.BACKYARD
        @JvmField val ABOVE_ROAD: LandscapeLevel.LevelId = LandscapeLevel.Kind.ABOVE_ROAD
        @JvmField val ROAD: LandscapeLevel.LevelId = LandscapeLevel.Kind.ROAD
        @JvmField val BELOW_ROAD: LandscapeLevel.LevelId = LandscapeLevel.Kind.BELOW_ROAD
        @JvmField val BENCH: LandscapeLevel.LevelId = LandscapeLevel.Kind.BENCH
        @JvmField val TREE: LandscapeLevel.LevelId = LandscapeLevel.Kind.TREE
    }
}
