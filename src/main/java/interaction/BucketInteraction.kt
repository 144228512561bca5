package interaction

import app.grandpa.BaseScene
import app.grandpa.GrandpaActor
import app.grandpa.GrandpaWell
import backyard.BackyardInfo
import geom.Vector2

/** Grandpa carries his bucket to the well (node 33) and fills it there. */
class BucketInteraction(grandpa: GrandpaActor, placeInfo: BackyardInfo) : Interaction(grandpa, placeInfo) {
    /**
     * Node 33 is the well.
     */
    override val spot = 33

    /** He takes the bucket: it shows in his hand on the way. */
    override fun begin() {
        // The prop is spawned as he sets out, before the walk.
        grandpa.spawnProps(0, 1, "bucket", null, 0f, 1f, Vector2(0f, -40f))
    }

    /**
     * A new GrandpaWell scene on each call.
     */
    override fun createScript(): BaseScene = GrandpaWell()
}
