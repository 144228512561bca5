package app.color

typealias ColorTransforms = color.ColorTransforms
