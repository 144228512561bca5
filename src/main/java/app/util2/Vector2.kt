package app.util2

typealias Vector2 = geom.Vector2
