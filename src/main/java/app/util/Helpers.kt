package app.util

typealias Helpers = util.Helpers
