package dragonfly

import critter.CreatureActor

/** A dragonfly of the pond. */
class Dragonfly(val swarm: DragonflySwarm) : CreatureActor(swarm.arena, "dragonfly") {
    init {
        // Every dragonfly is shown at this same scale.
        baseScale = 0.5f
    }
}
