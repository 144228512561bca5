package location

/**
 * What is known of a location: its id and country.
 */
class LocationInfo(val id: String, private val countryCode: String? = null) {
    /**
     * ISO 3166 code of the location's country, lower case; null when unknown.
     */
    fun countryCode(): String? = countryCode

    fun isRussiaRegion(): Boolean = countryCode == "ru"
}
