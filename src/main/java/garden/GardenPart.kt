package garden

import critter.CreatureActor
import critter.CreaturePart

/**
 * The garden of the yard: the vegetable beds, the apple tree and the well, shown once the arena is
 * attached, and the snowman grandpa builds (hidden until he does).
 */
class GardenPart : CreaturePart(650f..950f, 1150f..1250f) {
    /**
     * These are null until the first attach or first use. doDispose sets them back to null.
     */
    private var beds: CreatureActor? = null
    private var treeBody: TreeBody? = null
    private var wellActor: CreatureActor? = null
    private var snowmanActor: CreatureActor? = null

    /** The apple tree (made on first use). */
    val tree: TreeBody get() = treeBody ?: TreeBody(arena).also { treeBody = it }

    /** The well, whose crank and bucket grandpa works (made on first use). */
    val well: CreatureActor
        get() = wellActor ?: prop("well", WELL_X, WELL_Z).also { wellActor = it }

    /** The snowman beside nav node 8, loaded and hidden until grandpa builds it (made on first use). */
    val snowman: CreatureActor
        get() = snowmanActor ?: CreatureActor(arena, "snowman").also {
            it.worldX = SNOWMAN_X
            it.worldZ = SNOWMAN_Z
            show(it)
            it.load()
            // Cached only after show and load, so each later read returns this same actor.
            snowmanActor = it
        }

    override fun doAfterAttach() {
        // The guard keeps a later attach from adding a second set of beds.
        if (beds == null) beds = prop("garden", 800f, 1200f)
        // Reading tree and well creates them on the first attach; later attaches reuse them.
        tree
        well
    }

    private fun prop(skeleton: String, x: Float, z: Float): CreatureActor {
        val a = CreatureActor(arena, skeleton)
        a.worldX = x
        a.worldZ = z
        show(a)
        // The idle loop starts only once the skeleton has loaded.
        a.afterLoad { a.playLoop("idle") }
        return a
    }

    override fun doDispose() {
        // Actors already disposed are skipped. The tree leaves its own two actors.
        listOfNotNull(beds, wellActor, snowmanActor).forEach { if (!it.isDisposed) it.leave() }
        treeBody?.dispose()
        // Cleared so that a later attach or getter builds fresh actors.
        beds = null
        wellActor = null
        snowmanActor = null
        treeBody = null
    }

    companion object {
        const val TREE_X = 600f
        const val TREE_Z = 1180f
        const val WELL_X = -820f
        const val WELL_Z = 900f
        /** Beside nav node 8 (-470, 909). */
        const val SNOWMAN_X = -400f
        const val SNOWMAN_Z = 905f
    }
}
