package astro

import kotlin.math.PI
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** A place on the Earth in degrees: latitude north, longitude east. */
class EarthPosition(val latitude: Double, val longitude: Double)

/** A direction in the local sky, in degrees. */
class HorizontalPosition(val elevation: Double, val azimuth: Double)

/** The sun's place in the sky seen from a place at a moment. */
class SunPosition(val horizontal: HorizontalPosition) {
    companion object {
        /** Low-precision solar position (about 0.01 degree) for a UTC time in ms. */
        fun compute(earth: EarthPosition, utcMs: Long): SunPosition {
            val rad = PI / 180
            // Days from the J2000 epoch: the Unix epoch lies 10957.5 days before it, so d is
            // negative before it.
            val d = utcMs / 86400000.0 - 10957.5
            // The sun's mean anomaly g and mean longitude q, from the usual low-precision series.
            val g = (357.529 + 0.98560028 * d) * rad
            val q = 280.459 + 0.98564736 * d
            val l = (q + 1.915 * sin(g) + 0.020 * sin(2 * g)) * rad
            val e = (23.439 - 0.00000036 * d) * rad
            // atan2 keeps the right ascension in its true quadrant, which a plain atan would lose.
            val ra = atan2(cos(e) * sin(l), cos(l))
            val dec = asin(sin(e) * sin(l))
            // Greenwich sidereal time in hours, turned into radians at 15 degrees an hour.
            val gmst = (18.697374558 + 24.06570982441908 * d) * 15 * rad
            val ha = gmst + earth.longitude * rad - ra
            val lat = earth.latitude * rad
            val elevation = asin(sin(lat) * sin(dec) + cos(lat) * cos(dec) * cos(ha))
            // The sun's declination stays within about 23.4 degrees, so cos(dec) is never zero
            // here.
            val azimuth = atan2(-sin(ha), cos(lat) * sin(dec) / cos(dec) - sin(lat) * cos(ha))
            // Adding 360 before the modulo maps atan2's -180..180 onto 0..360.
            return SunPosition(HorizontalPosition(elevation / rad, (azimuth / rad + 360) % 360))
        }
    }
}

/**
 * The UTC time in ms when the sun is highest during the local day that starts at localDayStart (local
 * time in ms, timeZone in hours). The altitude of the place does not move the zenith time.
 */
fun EarthPosition.findZenithTime(localDayStart: Long, timeZone: Float, altitude: Double): Long {
    // Local day start to UTC: a timeZone of 3 moves it back 10800000 ms.
    val dayStart = localDayStart - (timeZone * 3600000L).toLong()
    var best = dayStart
    // Any real elevation beats -90, so the first sample is always taken.
    var bestElevation = -90.0
    var t = dayStart
    // One-minute steps over 24 hours: 1440 evaluations, so the result is good to a minute.
    while (t < dayStart + 24 * 3600000L) {
        val elevation = SunPosition.compute(this, t).horizontal.elevation
        if (elevation > bestElevation) {
            bestElevation = elevation
            best = t
        }
        t += 60000L
    }
    return best
}
