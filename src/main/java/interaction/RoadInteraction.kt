package interaction

import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaRoadScript
import backyard.BackyardInfo

/** Grandpa walks down to the road (node 53) and strolls along it. */
class RoadInteraction(grandpa: GrandpaActor, placeInfo: BackyardInfo) : Interaction(grandpa, placeInfo) {
    override val spot = 53

    /**
     * Each call builds a new script, so no scene state carries over between walks.
     */
    override fun createScript(): BaseScene = GrandpaRoadScript()
}
