package math

typealias ColorTransform = geom.ColorTransform
