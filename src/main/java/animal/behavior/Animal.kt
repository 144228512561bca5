package animal.behavior

import action.Action
import arena.ArenaActor
import arena.BaseArena
import arena.LandscapeLevel
import arena.LevelList
import motion.SpeedConfig

/**
 * An animal actor: it lives on the arena's levels, changes levels by its up and down
 * animations, and changes pose through its pose commands.
 */
abstract class Animal(arena: BaseArena) : ArenaActor(arena), AnimalActivity {
    open var pose: Pose = Pose.STAND

    /** The level the animal is on. */
    val location: LandscapeLevel
        get() = currentModel

    /** The level above (3) or below (4) the current one, if any. */
    fun getLocationAt(direction: Int): LandscapeLevel? {
        // Null when no level lies that way.
        return LevelList.findAdjacentLevel(arenaModel.levels, state2, direction)
    }

    /** World x just off the viewport on the side [direction]. */
    fun computeWorldX(direction: Int): Float {
        return getOffViewportWorldX(direction)
    }

    /** How long the animal stays out of sight on its way to [level], in milliseconds. */
    open fun getTransitionDelay(level: LandscapeLevel.LevelId): Long {
        // No delay by default; subclasses override it per level.
        return 0L
    }

    /** Moves in a horse's [gait] (its animations are the gait's); null returns to the default movement. */
    fun setHorse(gait: SpeedConfig?) {
        // The gait's name becomes the movement name, so walk clips are picked from it.
        speedName = gait?.name ?: defaultMovement
    }

    abstract fun createPoseActivity(pose: Pose): Action
}
