package exercise

import critter.CreaturePart

/** The corner of the yard with the swing on the tree, where the swings and pull-up scenes play. */
class ExerciseArea : CreaturePart(-560f..-360f, 1200f..1280f) {
    private var swing: Swing? = null

    /** Whether the swing's seat moves with whoever swings on it. */
    var isFollowEnabled = false
        private set

    /** The swing, shown once loaded (the first call starts the load). */
    fun getSwing(): Swing = swing ?: Swing(arena).also {
        swing = it
        show(it)
        // The idle loop starts only after the swing has loaded.
        it.afterLoad { it.playLoop("idle") }
    }

    /** The swing, as the scenes on it see it. */
    val landscapeModel: Swing get() = getSwing()

    /** The swing hangs on the tree from the start, as the garden's props stand there. */
    override fun doAfterAttach() {
        // Makes sure the swing is there as soon as the area is attached.
        getSwing()
    }

    fun setFollowEnabled(value: Boolean) {
        isFollowEnabled = value
    }

    override fun doDispose() {
        // Leaves only if not yet disposed; dropping the reference means a later getSwing makes a
        // new swing.
        swing?.let { if (!it.isDisposed) it.leave() }
        swing = null
    }

    companion object {
        /**
         * -460 is the middle of the area's x range, -560 to -360.
         */
        const val SWING_X = -460f
        const val SWING_Z = 1240f
    }
}
