package stork

import critter.CreatureActor

/** The nest on its pole. */
class StorkNest(val area: StorkArea) : CreatureActor(area.arena, "stork_nest") {
    init {
        // Offset from the storks' spot by 20 in height and 1 in depth, e.g. a depth of 1301.
        worldX = StorkArea.NEST_X
        worldY = StorkArea.NEST_Y + 20f
        worldZ = StorkArea.NEST_Z + 1f
    }

    /** Shows the nest. */
    override fun start() {
        super.start()
        playLoop("idle")
    }
}
