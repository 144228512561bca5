package season

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class SeasonInfoTest {
    private fun date(ms: Long): String {
        // UTC keeps the dates independent of the host's time zone.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = ms
        // Calendar months count from zero.
        return "%d-%02d-%02d".format(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    @Test
    fun aThirdIntoAutumnIsAMonthAfterItsStartInTheNorthAndTheSouth() {
        // Northern autumn runs 1 September to 30 November, 91 days. A third is about 30.3 days,
        // which lands on 1 October.
        assertEquals("2026-10-01", date(SeasonInfo(2026).findSeasonStart("autumn", 0.33333334f)!!))
        // The southern autumn starts in March; a third of its 92 days ends on the 31st.
        assertEquals("2026-03-31", date(SeasonInfo(2026, southern = true).findSeasonStart("autumn", 0.33333334f)!!))
        // Winter starts in December and, in the south, in June of the same year.
        assertEquals("2026-12-01", date(SeasonInfo(2026).findSeasonStart("winter", 0f)!!))
        assertEquals("2026-06-01", date(SeasonInfo(2026, southern = true).findSeasonStart("winter", 0f)!!))
        // An unknown season name gives null.
        assertNull(SeasonInfo(2026).findSeasonStart("monsoon", 0f))
    }
}
