package app.util

typealias WeightedPicker<T> = util.WeightedPicker<T>
