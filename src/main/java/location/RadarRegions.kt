package location

/**
 * Countries that the radar images cover (Europe, North America, Eastern Asia, Australia), by their
 * lower-case ISO 3166 codes.
 */
object RadarRegions {
    private val countries = setOf(
        "at", "be", "bg", "ch", "cy", "cz", "de", "dk", "ee", "es", "fi", "fr", "gb", "gr", "hr", "hu",
        "ie", "is", "it", "li", "lt", "lu", "lv", "mt", "nl", "no", "pl", "pt", "ro", "se", "si", "sk",
        "us", "ca", "jp", "kr", "au",
    )

    fun isRadarRegion(countryCode: String?): Boolean {
        // Case-insensitive, so "DE" matches; null is false, as is any code not listed, e.g. "ru".
        return countryCode != null && countryCode.lowercase() in countries
    }
}
