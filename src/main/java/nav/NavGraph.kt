package nav

import geom.Vector2

/**
 * The arena's walk graph: numbered nodes at world (x, z) positions and the edges between them.
 */
class NavGraph {
    /**
     * Nodes keep the order they were added in; adding an id again replaces its node.
     */
    private val nodes = LinkedHashMap<Int, Node>()
    private val edges = ArrayList<Edge>()

    fun addNode(id: Int, position: Vector2): Node {
        val node = Node(id, Vector2(position))
        nodes[id] = node
        return node
    }

    fun addEdge(from: Int, to: Int): Edge {
        // Edges are not checked against the nodes, and duplicates are kept.
        val edge = Edge(from, to)
        edges.add(edge)
        return edge
    }

    /**
     * An unknown id throws IllegalStateException.
     */
    fun getNode(id: Int): Node = nodes[id] ?: error("No node id=$id")

    fun getNodes(): Map<Int, Node> = nodes

    fun getEdgeCount(): Int = edges.size

    fun getEdge(i: Int): Edge? = edges.getOrNull(i)

    /** The graph of the given nodes and the edges between them. */
    fun subGraph(ids: List<Int>): NavGraph {
        val g = NavGraph()
        for (id in ids) {
            g.addNode(id, getNode(id).position)
        }
        for (e in edges) {
            // Only edges with both ends among ids are kept; an id missing from this graph throws
            // in getNode.
            if (e.from in ids && e.to in ids) g.addEdge(e.from, e.to)
        }
        return g
    }

    /** Kotlin callers read position, Java-style callers getPosition() or position(). */
    class Node(val id: Int, @get:JvmName("positionValue") val position: Vector2) {
        fun position(): Vector2 = position

        fun getPosition(): Vector2 = position
    }

    class Edge(@get:JvmName("fromId") val from: Int, @get:JvmName("toId") val to: Int) {
        fun getFrom(): Int = from

        fun getTo(): Int = to
    }

    /** The node [id] (a path point of the village). */
    fun pathAt(id: Int): Node = getNode(id)

    /** The node ids from the node nearest [from] to node [to] along the edges (both ways); empty when none leads there. */
    fun findPath(from: Vector2, to: Int): List<Int> {
        // The start is the node nearest to from, with ties going to the node added first; an empty
        // graph gives an empty path.
        val start = nodes.values.minByOrNull { it.position.distance(from) }?.id ?: return emptyList()
        val previous = HashMap<Int, Int>()
        // Breadth-first search finds the path with the fewest edges, not the shortest distance.
        val queue = ArrayDeque(listOf(start))
        val seen = hashSetOf(start)
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            // An unknown target is never reached, so the queue drains and the path is empty.
            if (id == to) {
                val path = ArrayList<Int>()
                var cur: Int? = id
                while (cur != null) {
                    // Walks back through previous to the start, which has no entry, and prepends
                    // each node. A start equal to to gives [start].
                    path.add(0, cur)
                    cur = previous[cur]
                }
                return path
            }
            for (edge in edges) {
                val next = if (edge.from == id) edge.to else if (edge.to == id) edge.from else continue
                // Each node is queued once; its first discovery is along the fewest edges.
                if (seen.add(next)) {
                    previous[next] = id
                    queue.addLast(next)
                }
            }
        }
        return emptyList()
    }
}
