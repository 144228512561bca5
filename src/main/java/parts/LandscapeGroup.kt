package parts

import scene.LandscapeBase

/** A group of landscape parts, one layer of the scene; its [kind] says what it changes with. */
class LandscapeGroup : LandscapeBase() {
    /**
     * Stays null until the group's builder sets a kind.
     */
    var kind: String? = null
}
