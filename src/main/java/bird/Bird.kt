package bird

import critter.CreatureActor
import kotlin.random.Random

/** A bird of the [flock]; [kind] is its skin. */
class Bird(val flock: BirdFlock, val kind: String) : CreatureActor(flock.arena, "bird") {
    init {
        name = kind
        skinName = kind
        // Crows, magpies and pigeons are drawn larger (0.6) than the small birds (0.4).
        baseScale = if (kind == "crow" || kind == "magpie" || kind == "pigeon") 0.6f else 0.4f
    }

    /** Puts it high off one side of the screen over a point of the yard, ready to fly in. */
    override fun prepare() {
        super.prepare()
        worldZ = flock.randomZ()
        worldX = offscreenX(if (Random.nextBoolean()) 1 else 2, worldZ)
        // Ground is y 0, so -400 starts it high above the yard.
        worldY = -400f
    }
}
