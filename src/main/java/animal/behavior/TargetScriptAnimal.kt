package animal.behavior

import arena.ArenaTarget
import landscape.Location

/**
 * Fixes the level at construction so every subclass targets that level.
 */
abstract class TargetScriptAnimal(level: Location.Type) : ArenaTarget() {
    init {
        setLevelId(level)
    }

    override fun toString(): String {
        return super.toString() + ", TargetScriptAnimal(level=${levelId.name})"
    }
}
