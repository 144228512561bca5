package location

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

    fun isRussiaRegion(): Boolean = countryCode == "ru"
}
