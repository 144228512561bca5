package village

import nav.NavGraph

/** The village's walk paths: the nav graph NavGraphDrawer draws, kept up to date for the arena. */
class VillageNavigation(private val arena: VillageArena) {
    private val paths = NavGraph()

    init {
        rebuild()
    }

    fun getPaths(): NavGraph = paths

    /** Puts the village graph's nodes (and, the first time, its edges) into the paths. */
    fun rebuild() {
        val village = arena.navGraphDrawer.graph
        // Edges are copied only into an empty graph. Later rebuilds update nodes without adding
        // the edges again.
        val first = paths.getNodes().isEmpty()
        for ((id, node) in village.getNodes()) paths.addNode(id, node.position)
        if (first) {
            for (i in 0 until village.getEdgeCount()) {
                // Edges that come back null are skipped.
                val edge = village.getEdge(i) ?: continue
                paths.addEdge(edge.from, edge.to)
            }
        }
    }
}
