package U2

typealias Vector2 = geom.Vector2
