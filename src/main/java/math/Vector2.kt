package math

typealias Vector2 = geom.Vector2
