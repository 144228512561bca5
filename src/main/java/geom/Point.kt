package geom

/** A screen or world point is a Vector2. */
typealias Point = Vector2
