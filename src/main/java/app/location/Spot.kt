package app.location

import arena.LandscapeLevel

/** A place in the village an actor can be at, as the wander script asks about the cat's. */
class Spot {
    /**
     * The LandscapeLevel kinds under the names the wander script uses.
     */
    object Type {
        val TREE: LandscapeLevel.LevelId = LandscapeLevel.Kind.TREE
        val BENCH: LandscapeLevel.LevelId = LandscapeLevel.Kind.BENCH
    }
}
