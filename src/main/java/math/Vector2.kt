package math

/** The 2D vector under this package's name: one concept with [geom.Vector2]. */
typealias Vector2 = geom.Vector2
