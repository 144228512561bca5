package garden

import arena.BaseArena
import critter.CreatureActor

/**
 * The apple tree: its root and trunk, and its crown that shakes when kicked (the cat climbs it by
 * the crown's "cat" bone).
 */
class TreeBody(arena: BaseArena) {
    private val root = CreatureActor(arena, "tree_root")
    private val shake = CreatureActor(arena, "tree")

    init {
        for (a in listOf(root, shake)) {
            a.worldX = GardenPart.TREE_X
            a.worldZ = GardenPart.TREE_Z
            // Added straight to the arena's container, not through a part's show().
            arena.container.addChild(a)
            a.afterLoad { a.playLoop("idle") }
        }
        // The crown sits one z unit off the root, so the two keep a fixed draw order.
        shake.worldZ = GardenPart.TREE_Z - 1f
    }

    fun getRootActor(): CreatureActor = root

    /**
     * The same actor as spineActor.
     */
    fun getShakeActor(): CreatureActor = shake

    /** The actor the cat climbs. */
    val spineActor: CreatureActor get() = shake

    fun dispose() {
        // Actors already disposed are skipped, so calling this twice does no harm.
        for (a in listOf(root, shake)) if (!a.isDisposed) a.leave()
    }
}
