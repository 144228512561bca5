package building

import house.DoorController
import scene.LandscapeBase

/** The village house at the depth [distance]: its door's state. */
class House(distance: Float) : LandscapeBase("house") {
    val doorController = DoorController()

    /** The lit window tracks of the house (house.ActorTrack, each with its lamp); the house scene fills them. */
    val tracks = ArrayList<house.Track>()

    init {
        H0(distance)
    }
}
