package village

import arena.ArenaTarget

/** The actor's way home: the house door, at the village nav node in front of the house. */
open class VillageTarget : ArenaTarget() {
    init {
        // A subclass's init runs after this one and may choose another node.
        nodeId = HOME_NODE
    }

    companion object {
        /** The nav node in front of the house door. */
        const val HOME_NODE = 9
    }
}
