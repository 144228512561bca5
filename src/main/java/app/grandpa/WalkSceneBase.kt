/*
 * Base for scenes that call startStandWalk, which places the person actor at nav point 53 facing
 * direction 1 and queues a walk to nav point 2. Debug is enabled at construction.
 */
package app.grandpa

import app.command.GoCommand
import geom.Vector2
import scene.ActionScene

/**
 * Shared base scene that starts grandpa on a stand-and-walk sequence.
 */
abstract class WalkSceneBase(id: String) : ActionScene(id) {

    init {
        setDebug(true)
    }

    protected fun startStandWalk() {
        (actor as app.person.PersonActor).stopTrack()
        (actor as app.person.PersonActor).setDirectionIndex(1)
        arenaContext.setDirection(1)
        arenaContext.setWorldPositionXZ(navGraph.point(53).position)

        val walk = GoCommand(2, Vector2(0f, 0f)).apply {
            setAllowStart(true)
            setStop(true)
            setWaitTurn(true)
        }
        addAction(walk)
    }
}
