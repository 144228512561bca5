package home

/** The way home is village.VillageTarget. */
typealias HomeTarget = village.VillageTarget
