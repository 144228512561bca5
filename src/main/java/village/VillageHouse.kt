package village

/** The arena's side of the village house: the house part of the landscape the arena is in. */
class VillageHouse(private val arena: VillageArena) {
    /**
     * Read on each access, so it follows the arena's current landscape.
     */
    val house get() = arena.villageLandscape.house
}
