package season

/** The season a landscape shows: its id ("winter", "spring", "summer", "autumn"). */
typealias SeasonModel = landscape.LandscapeModel.SeasonState
