package app.grandpa

/** Grandpa, as his wander names him: one concept with [GrandpaActor]. */
typealias Grandpa = GrandpaActor

/** Grandpa's routine is his wander. */
typealias GrandpaRoutine = GrandpaWander
