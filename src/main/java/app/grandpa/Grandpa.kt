package app.grandpa

/** Grandpa, as his wander names him: one concept with [GrandpaActor]. */
typealias Grandpa = GrandpaActor
