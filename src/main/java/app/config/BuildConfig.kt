package app.config

typealias BuildConfig = app.BuildConfig
