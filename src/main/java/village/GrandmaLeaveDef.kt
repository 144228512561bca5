package village

import sequence.SceneDef

/** Where grandma goes when she leaves the bench: the house door (nav node 2). */
class GrandmaLeaveDef : SceneDef() {
    init {
        setSpot(2)
}
}

/** Grandma's way back to the house: the nav node in front of the door. */
class GrandmaLeaveDef : SceneDef() {
    init {
        setSpot(VillageTarget.HOME_NODE)
    }
}
