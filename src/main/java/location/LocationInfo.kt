package location

import astro.EarthPosition

/**
 * What is known of a location: its id and country.
 */
class LocationInfo(val id: String, private val countryCode: String? = null, private val hasRadar: Boolean = false) {
    /**
     * Whether the weather provider offers a radar for this location.
     */
    fun hasRadar(): Boolean = hasRadar

    /**
     * ISO 3166 code of the location's country, lower case; null when unknown.
     */
    fun countryCode(): String? = countryCode

    /**
     * An exact match, so it needs the lower-case code; "RU" or null gives false.
     */
    fun isRussiaRegion(): Boolean = countryCode == "ru"

    /** Hours from UTC, where the place is on the Earth, and its height in metres (the sky's astro needs them). */
    var timeZone: Float = 0f
    /**
     * The position starts at (0, 0), and the time zone and altitude at 0, until set.
     */
    var earthPosition = EarthPosition(0.0, 0.0)
    var altitude = 0.0
}
