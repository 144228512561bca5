package config

typealias BuildConfig = app.BuildConfig
