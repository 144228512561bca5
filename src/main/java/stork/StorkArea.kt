package stork

import critter.CreatureActor
import critter.CreaturePart
import rs.core.task.CompositeTask
import rs.core.task.Task

/** The storks' nest on its pole by the barn, the stork and its mate. */
class StorkArea : CreaturePart(-1000f..-700f, 1250f..1350f) {
    private var nest: StorkNest? = null
    private var stork: CreatureActor? = null
    private var mate: CreatureActor? = null

    /**
     * Made and shown on the first call only. Later calls return the same nest until dispose.
     */
    fun getNest(): StorkNest = nest ?: StorkNest(this).also {
        nest = it
        show(it)
    }

    fun getStork(): CreatureActor = stork ?: CreatureActor(arena, "stork").also {
        stork = it
        show(it)
    }

    fun getMate(): CreatureActor = mate ?: CreatureActor(arena, "stork").also {
        // Both storks use the "stork" asset, so only the name tells the mate apart.
        it.name = "stork_mate"
        mate = it
        show(it)
    }

    /** Loads the nest and the storks; null when they are loaded. */
    fun requestLoad(): Task? {
        // Goes through the getters, so this also creates and shows any part not made yet. A null
        // load leaves that part out of the task.
        val loads = listOfNotNull(getNest().load(), getStork().load(), getMate().load())
        if (loads.isEmpty()) return null
        val task = CompositeTask()
        loads.forEach { task.add(it) }
        return task
    }

    override fun doDispose() {
        // Skips parts already disposed. Clearing the fields lets the getters make new parts
        // afterwards.
        listOfNotNull(nest, stork, mate).forEach { if (!it.isDisposed) it.leave() }
        nest = null
        stork = null
        mate = null
    }

    companion object {
        /** Where the storks stand on the nest: world x, height, depth. */
        const val NEST_X = -860f
        const val NEST_Y = -330f
        const val NEST_Z = 1300f
    }
}
