package seasons

/** The seasons of a location's year under the name the forecast uses. */
typealias SeasonInfo = season.SeasonInfo
