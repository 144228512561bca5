package geometry

typealias Direction = geom.Direction
