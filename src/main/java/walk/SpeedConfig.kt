package walk

typealias SpeedConfig = motion.SpeedConfig
