package building

import house.DoorController
import scene.LandscapeBase

/** The village house at the depth [distance]: its door's state. */
class House(distance: Float) : LandscapeBase("house") {
    /**
     * Made with the house, so the door's state lives as long as the house.
     */
    val doorController = DoorController()

    /** The house's four windows, each a track lit by its own lamp (house.ActorTrack). */
    val tracks = ArrayList<house.Track>((1..4).map { house.ActorTrack("window$it") })

    init {
        setDistance(distance)
    }
}
