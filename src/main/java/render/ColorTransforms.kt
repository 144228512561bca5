package render

typealias ColorTransforms = color.ColorTransforms
