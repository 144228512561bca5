package place

import arena.LandscapeLevel

/** The places of the yard an actor can be put at, by the level they lie on. */
object Location {
    /**
     * level looks up the LandscapeLevel.Kind with the same name. Each Spot needs one, or valueOf
     * throws IllegalArgumentException.
     */
    enum class Spot {
        BACKYARD,
        ABOVE_ROAD,
        ROAD,
        BELOW_ROAD;

        /** The arena level of the spot. */
        val level: LandscapeLevel.Kind
            get() = LandscapeLevel.Kind.valueOf(name)
    }

    /** The levels under the names the knitting scene gives them. */
    object Kind {
        /**
         * These are plain aliases of the LandscapeLevel kinds.
         */
        val BENCH = LandscapeLevel.Kind.BENCH
        val TREE = LandscapeLevel.Kind.TREE
        val BACKYARD = LandscapeLevel.Kind.BACKYARD
        val ABOVE_ROAD = LandscapeLevel.Kind.ABOVE_ROAD
    }
}
