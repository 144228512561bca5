package choice

typealias WeightedPicker<T> = util.WeightedRandom<T>
