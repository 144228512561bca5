package N1

typealias Direction = geom.Direction
