package app.motion

typealias SpeedConfig = motion.SpeedConfig
