/*
 * Builds a house scene 310 units wide. The constructor adds decor, two garland layers and a clock.
 * buildScene later wires the stage's tracks and places two door actors on one shared track. door1
 * and door2 are lateinit and only assigned in buildScene, so reading them before that throws
 * UninitializedPropertyAccessException.
 */
package app.scenery

import clock.ClockActor
import decor.Decor
import festive.GarlandActor
import geom.Vector2
import house.DoorActor
import house.SceneBase
import track.ActorCommand

class HouseScene(path: String) : SceneBase(path, 310f) {
    lateinit var door1: DoorActor
    lateinit var door2: DoorActor

    init {
        Decor.attach(this, 228f, 6f, contentScale)
        // Both garlands span the full 310 width; the static one sits at z 2, below the
        // half-transparent one at z 4.
        val g1 = GarlandActor("garlandStatic").also {
            it.width = 310f
            it.zIndex = 2
        }
        addActor(g1)

        val g2 = GarlandActor("garland").also {
            it.width = 310f
            it.zIndex = 4
            it.alpha = 0.5f
        }
        addActor(g2)

        val clock = ClockActor("clock", 310f)
        addActor(clock)
    }

    override fun buildScene() {
        val stage = landscape.getStage()

        val hall = stage.getTrack("w1")
        hall.add(ActorCommand(hall, "w2"))
        stage.getTrack("w3")
        stage.addTrack("w4")
        stage.attach(stage.addTrack("w5"), "w6")
        val home = stage.addTrack("w7")
        stage.attach(home, "w8")
        stage.attach(home, "w9")
        stage.attach(stage.addTrack("w10"), "w11")
        stage.attach(stage.addTrack("w12"), "w13")
        val doorTrack = stage.addTrack("w14")

        // Both doors use the same open and close animation names and are added to doorTrack.
        // Positions are multiplied by scale, so at scale 0.5 this door sits at (276, 515).
        val door = DoorActor(doorTrack, "door1")
        door1 = door
        door.openAnimName = "door_open-02"
        door.closeAnimName = "door_close-01"
        door.setPosition(Vector2(552 * scale, scale * 1030f))
        door.zIndex = 8
        door.shape.zIndex = 2
        doorTrack.add(door)

        val sideDoor = DoorActor(doorTrack, "door2")
        door2 = sideDoor
        sideDoor.openAnimName = "door_open-02"
        sideDoor.closeAnimName = "door_close-01"
        sideDoor.setPosition(Vector2(594 * scale, 1030f * scale))
        // The side door draws below the main door (z 4 versus 8) and its shape gets angle 120,
        // while both shapes share z 2.
        sideDoor.zIndex = 4
        sideDoor.shape.angle = 120f
        sideDoor.shape.zIndex = 2
        doorTrack.add(sideDoor)

        stage.attach(stage.addTrack("w15"), "w16")
    }
}
