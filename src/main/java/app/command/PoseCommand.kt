package app.command

import action.Action
import geom.Direction

/**
 * The pose at the end of a walk: the actor ends facing the other way, by mirroring or, for actors
 * drawn to turn by flipping, by [flip].
 */
class PoseCommand : Action() {
    var mirror = false
    var flip = false

    override fun start() {
        // Either flag gives the same half turn; with neither, the direction stays and it just
        // completes.
        if (mirror || flip) {
            script.arenaActor.direction = Direction.opposite(script.arenaActor.direction)
        }
        complete()
    }

    override fun describe(): String = "pose(mirror=$mirror, flip=$flip)"
}
