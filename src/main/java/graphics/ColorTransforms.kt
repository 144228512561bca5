package graphics

typealias ColorTransforms = color.ColorTransforms
