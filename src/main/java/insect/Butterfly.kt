package insect

import critter.CreatureActor

/** A butterfly, firefly or moth of the [swarm]'s meadow; its kind is its skin. */
class Butterfly(val swarm: InsectSwarm, val kind: Kind) : CreatureActor(swarm.arena, "butterfly") {
    enum class Kind { BUTTERFLY, FIREFLY, MOTH }

    init {
        // The skin name is the kind in lower case: "butterfly", "firefly" or "moth".
        skinName = kind.name.lowercase()
        baseScale = 0.5f
    }

    /** Puts it at a random point over the meadow, facing a random way. */
    fun placeRandomly() {
        worldX = swarm.randomX()
        // worldY is between -120 and -40.
        worldY = -40f - kotlin.random.Random.nextFloat() * 80f
        worldZ = swarm.randomZ()
        // 1 is left and 2 is right in Direction's codes.
        direction = if (kotlin.random.Random.nextBoolean()) 1 else 2
    }
}
