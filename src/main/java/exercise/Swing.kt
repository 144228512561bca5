package exercise

import arena.BaseArena
import critter.CreatureActor

/** The swing hanging from the old tree, with the bar grandpa does his pull-ups on. */
class Swing(arena: BaseArena) : CreatureActor(arena, "swing") {
    init {
        worldX = ExerciseArea.SWING_X
        worldY = 0f
        worldZ = ExerciseArea.SWING_Z
    }

    fun load(callback: (Swing) -> Unit) = afterLoad {
        playLoop("idle")
        callback(this)
    }
}
