package village

/** The village landscape is VillageScene. */
typealias VillageLandscape = VillageScene
