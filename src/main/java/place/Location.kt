package place

import arena.LandscapeLevel

/** The village's places by level, under the names the knitting scene gives them. */
object Location {
    object Kind {
        val BENCH = LandscapeLevel.Kind.BENCH
        val TREE = LandscapeLevel.Kind.TREE
        val BACKYARD = LandscapeLevel.Kind.BACKYARD
        val ABOVE_ROAD = LandscapeLevel.Kind.ABOVE_ROAD
    }
}
