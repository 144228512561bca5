package gfx

typealias ColorTransforms = color.ColorTransforms
