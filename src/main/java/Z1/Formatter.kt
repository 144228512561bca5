package Z1

typealias Formatter = text.Formatter
