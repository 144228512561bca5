package app.time

typealias Timing = app.AppContext
