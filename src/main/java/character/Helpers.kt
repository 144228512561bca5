package character

typealias Helpers = util.Helpers
