package horse

/** The horse actor is Horse. */
typealias HorseActor = Horse
