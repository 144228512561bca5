package common

typealias Direction = geom.Direction
