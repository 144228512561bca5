package path

/** The arena's path graph is its nav graph. */
typealias PathGraph = nav.NavGraph
