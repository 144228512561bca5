package math

/** A range of floats under the name the village scene uses. */
typealias FloatRange = common.FloatRange
