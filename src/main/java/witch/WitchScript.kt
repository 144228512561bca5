package witch

import critter.CreatureScript

/** One flight of the witch across the sky, high over the houses. */
class WitchScript : CreatureScript() {
    override fun begin() {
        // The script ends in the crossing's callback, not at once.
        crossScreen(-520f, 1900f, 260f, "fly") { finish() }
    }
}
