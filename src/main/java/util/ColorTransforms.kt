package util

/** Colour transform helpers are color.ColorTransforms. */
typealias ColorTransforms = color.ColorTransforms
