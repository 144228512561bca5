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
        // Clears only the place he is at, so leaving a place he is not at changes nothing.
        if (location == value) location = 0
    }

    /** Puts him on nav node [node] at once. */
    fun jumpTo(node: Int) {
        setPositionToNode(node)
    }

    private var route: List<Int> = emptyList()

    /**
     * Walks him through the nav nodes of [route] in order once the commands queued so far are
     * done, then calls [onSequenceEnd].
     */
    fun startSequence(route: List<Int>) {
        // The route is kept for placeOnRoute. Its GoCommands are queued from a callback, so they
        // follow the commands queued so far. An empty route goes straight to onSequenceEnd, and
        // only while the scene still runs.
        this.route = route
        addCallback {
            for (node in route) {
                add(GoCommand(nav.getNode(node).position))
            }
            addCallback { if (isRunning) onSequenceEnd() }
        }
    }

    /** Puts him on the first node of the route. */
    fun placeOnRoute() {
        // Does nothing for an empty route.
        if (route.isNotEmpty()) setPositionToNode(route.first())
    }

    open fun onSequenceEnd() {}

    /** The arena's pig. */
    val pig: pig.PigActor
        get() = villageArena.pig

    val season: String
        get() = getSeason()

    @get:JvmName("randomValue")
    val random: kotlin.random.Random
        get() = getRandom()

    /**
     * An empty walk clip name becomes null.
     */
    override fun pickAnimation(x: Float, forward: Boolean): String? = getWalkAnimation(x, forward).ifEmpty { null }

    /** The walk clip grandpa uses in the scene at [f] (along the way, [z] going forward); empty for his own. */
    open fun getWalkAnimation(f: Float, z: Boolean): String = super.pickAnimation(f, z) ?: ""

    /** The (grandpa, door) clip pair he goes into the house with from this scene's place [i]. */
    open fun getExitAnimation(i: Int): Pair<String, String> = grandpa.getExitAnimation(i)
}
