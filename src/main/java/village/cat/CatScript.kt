package village.cat

/** The cat's script is its wander script. */
typealias CatScript = CatWanderScript
