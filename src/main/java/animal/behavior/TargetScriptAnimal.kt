/*
 * Base ArenaTarget whose level is fixed by the constructor; toString appends that level.
 */
package animal.behavior

import arena.ArenaTarget
import arena.LandscapeLevel as Location

abstract class TargetScriptAnimal(level: Location.Kind) : ArenaTarget() {
    init {
        levelId = level
    }

    override fun toString(): String {
        return super.toString() + ", TargetScriptAnimal(level=${levelId.name})"
    }
}
