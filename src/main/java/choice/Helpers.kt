package choice

typealias Helpers = util.Helpers

typealias WeightedPicker<T> = util.WeightedRandom<T>
