package location

/**
 * Holds only the id; changing it notifies nobody.
 */
class LocationManager {
    /**
     * Id of the location whose weather and landscape are shown; null before one is chosen.
     */
    var currentLocation: String? = null
}
