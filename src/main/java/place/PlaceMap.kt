package place

import arena.LandscapeLevel

/** The village's places by zone: the arena level an actor stands on names its zone. */
object PlaceMap {
    /**
     * Entry names must match LevelId names exactly, because of() matches by name; renaming either
     * side breaks the lookup.
     */
    enum class Zone {
        BACKYARD,
        ABOVE_ROAD,
        ROAD,
        BELOW_ROAD,
        BENCH,
        TREE;

        companion object {
            /** The zone of the arena level [level]; null for a level outside the village's places. */
            fun of(level: LandscapeLevel.LevelId): Zone? = values().firstOrNull { it.name == level.name }
        }
    }
}
