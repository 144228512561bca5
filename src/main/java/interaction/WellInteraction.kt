/*
 * Gives the base Interaction the well's spot and the scene it runs there.
 */
package interaction

import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaWell
import backyard.BackyardInfo

/** Grandpa fetches water at the well (node 33). */
class WellInteraction(grandpa: GrandpaActor, placeInfo: BackyardInfo) : Interaction(grandpa, placeInfo) {
    override val spot = 33

    /**
     * Each call builds a new GrandpaWell scene; none is kept.
     */
    override fun createScript(): BaseScene = GrandpaWell()
}
