package rng

typealias RandomSource = random.RandomSource
