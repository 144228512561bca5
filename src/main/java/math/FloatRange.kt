package math

/** A float range is common.FloatRange. */
typealias FloatRange = common.FloatRange
