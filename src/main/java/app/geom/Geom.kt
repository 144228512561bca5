package app.geom

typealias Vector2 = geom.Vector2
typealias Easing = geom.Easing
