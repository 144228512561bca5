/*
 * Holds a subclass-supplied array of landscape levels, attaches each to an arena component, and
 * looks levels up by id or by id name. The companion finds a level's neighbour to the left or
 * right by array position, treating index 0 as leftmost, and picks a random level.
 */
package arena

import geom.Direction
import util.Helpers

abstract class LevelList {

    abstract val levels: Array<LandscapeLevel>

    /**
     * Must run before any level's worldSettings or createActors is used, since initialize sets the
     * lateinit landscape they read.
     */
    fun attachAll(landscape: ArenaComponent) {
        levels.forEach {
            it.initialize(landscape)
        }
    }

    /**
     * Throws IllegalStateException naming the id when no level matches; findLevel returns null
     * instead.
     */
    fun getLevel(id: LandscapeLevel.LevelId): LandscapeLevel {
        return findLevel(id) ?: error("level not found id=${id.name}")
    }

    fun findLevelByName(id: String): LandscapeLevel? {
        return levels.firstOrNull { it.baseId.name == id }
    }

    fun findLevel(id: LandscapeLevel.LevelId): LandscapeLevel? {
        return levels.firstOrNull { it.baseId == id }
    }

    companion object {
        /**
         * The empty branches only validate direction, so any value other than 3 or 4 throws before
         * the lookup.
         */
        fun findAdjacentLevel(levels: Array<LandscapeLevel>, levelId: LandscapeLevel.LevelId, direction: Int): LandscapeLevel? {
            // 3 is the left direction, 4 the right one
            when {
                direction == 3 -> {

                }
                direction == 4 -> {

                }
                else -> error("Unexpected direction=$direction")
            }

            val level = levels.firstOrNull { it.baseId == levelId }
            return if (level == null) {
                null // current level not found
            } else {
                val index = levels.indexOf(level)
                when {
                    index == 0 && direction == 3 -> null // leftmost
                    index == levels.size - 1 && direction == 4 -> null // rightmost
                    else -> {
                        levels[index + Direction.toOffset(direction)]
                    }
                }
            }
        }

        fun randomLevel(levels: Array<LandscapeLevel>): LandscapeLevel {
            return Helpers.randomItem(levels)
        }
    }
}
