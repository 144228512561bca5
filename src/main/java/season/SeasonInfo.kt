package season

import java.util.Calendar
import java.util.TimeZone

/**
 * The seasons of a location's year: each starts on the first of its month (spring March, summer
 * June, autumn September, winter December; six months later south of the equator) and lasts three
 * months.
 */
class SeasonInfo(val year: Int, val southern: Boolean = false) {
    enum class Season(val id: String, val startMonth: Int) {
        SPRING("spring", Calendar.MARCH),
        SUMMER("summer", Calendar.JUNE),
        AUTUMN("autumn", Calendar.SEPTEMBER),
        WINTER("winter", Calendar.DECEMBER);

        companion object {
            fun byId(id: String): Season? = entries.firstOrNull { it.id == id }
        }
    }

    /**
     * The time (UTC ms) [fraction] of the way into the season [seasonId] of this year (0 its
     * start); null for an unknown season.
     */
    fun findSeasonStart(seasonId: String, fraction: Float): Long? {
        val season = Season.byId(seasonId) ?: return null
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear() zeroes the time of day, so the start is midnight UTC.
        c.clear()
        // Calendar months are 0-based and wrap with % 12: southern winter is December + 6, that is
        // June of the same year.
        c.set(year, (season.startMonth + if (southern) 6 else 0) % 12, 1)
        val start = c.timeInMillis
        // Three calendar months, so a season's length in ms varies: northern spring runs March 1
        // to June 1, 92 days.
        c.add(Calendar.MONTH, 3)
        return start + ((c.timeInMillis - start) * fraction).toLong()
    }
}
