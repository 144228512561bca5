package navgraph

/** The village nav graph is nav.NavGraph. */
typealias NavGraph = nav.NavGraph
