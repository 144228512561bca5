package village

import parts.SeasonalPart
import season.SeasonInfo

/** Snow falling over the village in its season. */
class Snowfall : SeasonalPart("snowfall") {
    /** The season it snows in. */
    fun o1(season: SeasonInfo.Season) {
        seasons.clear()
        seasons.add(season.id)
    }
}
