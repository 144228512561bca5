package app.grandpa

import app.command.GoCommand

/**
 * A grandpa scene that moves him between his places: [location] is the place he is at (1 the
 * house door, 2 the far side of the yard, 0 on the way), and [startSequence] walks him along a
 * route of nav nodes, then calls [onSequenceEnd].
 */
abstract class GrandpaBase(id: String) : BaseScene(id) {
    var location = 0
        private set

    fun setLocation(value: Int) {
        location = value
    }

    fun isAt(value: Int): Boolean = location == value

    /** He is no longer at [value] (if he was). */
    fun leaveLocation(value: Int) {
        if (location == value) location = 0
    }

    /** Puts him on nav node [node] at once. */
    fun jumpTo(node: Int) {
        setPositionToNode(node)
    }

    /** Walks him through the nav nodes of [route] in order, then calls [onSequenceEnd]. */
    fun startSequence(route: List<Int>) {
        for (node in route) {
            add(GoCommand(nav.getNode(node).position))
        }
        addCallback { if (isRunning) onSequenceEnd() }
    }

    open fun onSequenceEnd() {}
}
