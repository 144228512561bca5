package yo.nativeland.village

/** The village landscape is village.VillageScene. */
typealias VillageLandscape = village.VillageScene
