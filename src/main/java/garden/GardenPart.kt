package garden

import critter.CreatureActor
import critter.CreaturePart

/** The vegetable beds beside the house, shown once the arena is attached. */
class GardenPart : CreaturePart(650f..950f, 1150f..1250f) {
    private var beds: CreatureActor? = null

    override fun doAfterAttach() {
        val b = beds ?: CreatureActor(arena, "garden").also {
            it.worldX = 800f
            it.worldZ = 1200f
            beds = it
            show(it)
        }
        b.afterLoad { b.playLoop("idle") }
    }

    override fun doDispose() {
        beds?.let { if (!it.isDisposed) it.leave() }
        beds = null
    }
}
