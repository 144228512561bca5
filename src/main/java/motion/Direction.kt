package motion

typealias Direction = geom.Direction
