package render

typealias MathUtil = util.MathUtil
