package app.debug

typealias BuildInfo = app.BuildConfig
