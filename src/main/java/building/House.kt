package building

import house.DoorController
import scene.LandscapeBase

/** The village house at the depth [distance]: its door's state. */
class House(distance: Float) : LandscapeBase("house") {
    val doorController = DoorController()

    init {
        H0(distance)
    }
}
