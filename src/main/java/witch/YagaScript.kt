package witch

import critter.CreatureScript

/** One flight of Baba Yaga across the sky, lower and slower than the witch. */
class YagaScript : CreatureScript() {
    override fun begin() {
        // The script ends in the crossing's callback, not at once.
        crossScreen(-420f, 1800f, 200f, "fly") { finish() }
    }
}
