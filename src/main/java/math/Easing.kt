package math

typealias Easing = geom.Easing
