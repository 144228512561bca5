package config

typealias SpeedConfig = motion.SpeedConfig
