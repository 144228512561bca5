package gfx

typealias MathUtil = util.MathUtil
