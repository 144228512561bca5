package village

import sequence.SceneDef

/** Grandma's way back to the house: the nav node in front of the door. */
class GrandmaLeaveDef : SceneDef() {
    init {
        setSpot(VillageTarget.HOME_NODE)
    }
}
