package location

/** A level of the arena, as the actors' scripts name it. */
typealias Location = arena.LandscapeLevel
