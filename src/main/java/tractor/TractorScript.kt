package tractor

import critter.CreatureScript

/**
 * The tractor drives once along the road, from off one side of the screen to off the other. In
 * demo it drives at half speed, to be watched.
 */
class TractorScript : CreatureScript() {
    private var demo = false
    private var driving = false

    fun setDemo(value: Boolean) {
        demo = value
    }

    /** The script drives the tractor across; without it the script ends at once. */
    fun drive() {
        driving = true
    }

    override fun begin() {
        // drive() must be called before begin, or the script finishes without moving.
        if (!driving) {
            finish()
            return
        }
        // Demo halves the speed from 120 to 60. finish waits for the crossing to end.
        crossScreen(0f, ROAD_Z, if (demo) SPEED / 2f else SPEED, "drive") { finish() }
    }

    companion object {
        /** Depth of the road (its nav nodes lie at 820). */
        const val ROAD_Z = 820f
        const val SPEED = 120f
    }
}
