package util

/** Directions are geom.Direction's. */
typealias Direction = geom.Direction
