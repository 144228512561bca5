package village

import sequence.SceneDef

/** Where grandma goes when she leaves the bench: the house door (nav node 2). */
class GrandmaLeaveDef : SceneDef() {
    init {
        // A spot of 0 or more makes SceneDefScript walk her there.
        setSpot(2)
    }
}
