package app.grandpa

import math.Vector2
import scene.ActionScene
import app.command.GoCommand

/**
 * Shared base scene that starts grandpa on a stand-and-walk sequence.
 */
abstract class WalkSceneBase(id: String) : ActionScene(id) {

    init {
        // Every scene built on this base runs with debug enabled.
        setDebug(true)
    }

    protected fun startStandWalk() {
        stopAnimation()
        direction3 = 1
        grandpa.direction = 1
        // Grandpa is always placed at nav point 53 before walking. The stop, turn and position
        // steps must come first so the walk starts from a known state.
        setPositionToNode(53)

        // The walk goes to nav point 2 with no offset. It may start mid-track, stops at the end,
        // and waits for any turn to finish.
        val walk = GoCommand(2, Vector2(0f, 0f)).apply {
            setAllowStart(true)
            setStop(true)
            setWaitTurn(true)
        }
        addAction(walk)
    }
}
