package forecast

import season.SeasonInfo

/** What a location's forecast tells about its year: its seasons, when known. */
class ForecastInfo(val seasonInfo: SeasonInfo?)
