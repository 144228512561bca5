package dragon

import critter.CreatureScript

/** The dragon flies across the sky once, beating its wings. */
class DragonScript : CreatureScript() {
    override fun begin() {
        // finish runs after the dragon has left by the far side and been hidden.
        crossScreen(-600f, 2200f, 320f, "fly") { finish() }
    }
}
