package app.village.cow

import arena.LandscapeLevel

/** A level of the village with the depth of its ground line. */
class Place(private val level: LandscapeLevel.LevelId, private val z: Float) {
    fun location(): LandscapeLevel.LevelId = level

    fun sideY(): Float = z
}

/** The places the cow knows: the backyard it wanders and the field it is let down on. */
class Places(private val cow: CowActor) {
    fun backyard(): Place = place(LandscapeLevel.Kind.BACKYARD)

    fun field(): Place = place(LandscapeLevel.Kind.ABOVE_ROAD)

    /**
     * Each call builds a new Place with that level's depth as it is now.
     */
    private fun place(level: LandscapeLevel.LevelId) = Place(level, cow.arenaModel.getLevel(level).getZ())
}
