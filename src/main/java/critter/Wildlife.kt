package critter

import arena.BaseArena
import bird.BirdFlock
import bird.BirdScript
import dragonfly.Dragonfly
import dragonfly.DragonflyScript
import dragonfly.DragonflySwarm
import insect.Butterfly
import insect.ButterflyScript
import insect.InsectSwarm
import kotlin.random.Random

/**
 * The arena's small life at once: butterflies (moths by night) over the meadow, a dragonfly over
 * the pond and sparrows in the yard, each from its part of the arena.
 */
class Wildlife(private val arena: BaseArena) {
    /**
     * The arena's first child of type T, or null when there is none, and that kind of creature is
     * then skipped.
     */
    private inline fun <reified T> part(): T? = arena.children.firstOrNull { it is T } as T?

    fun start() {
        part<InsectSwarm>()?.let { swarm ->
            repeat(3) {
                // The hour is read once here, so a moth made at night stays a moth after dawn.
                val b = Butterfly(swarm, if (swarm.isNight()) Butterfly.Kind.MOTH else Butterfly.Kind.BUTTERFLY)
                swarm.show(b)
                b.placeRandomly()
                b.playScript(ButterflyScript())
            }
        }
        part<DragonflySwarm>()?.let { swarm ->
            val d = Dragonfly(swarm)
            swarm.show(d)
            d.playScript(DragonflyScript())
        }
        part<BirdFlock>()?.let { flock ->
            repeat(1 + Random.nextInt(2)) {
                val bird = flock.createBird("sparrow")
                flock.show(bird)
                // The bird's script starts only once the bird has loaded.
                bird.load {
                    bird.prepare()
                    bird.runScript(BirdScript())
                }
            }
        }
    }
}
