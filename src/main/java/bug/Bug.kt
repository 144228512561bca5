package bug

import critter.CreatureActor

/** A beetle crawling in the grass. */
class Bug(val swarm: BugSwarm) : CreatureActor(swarm.arena, "bug") {
    init {
        // The same scale as a small bird.
        baseScale = 0.4f
    }
}
