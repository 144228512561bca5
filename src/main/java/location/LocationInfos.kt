package location

/**
 * Registry of the known locations' infos, by location id.
 */
object LocationInfos {
    private val infos = HashMap<String, LocationInfo>()

    @JvmStatic
    fun put(info: LocationInfo) {
        // A second info with the same id replaces the first.
        infos[info.id] = info
    }

    /**
     * The info registered for [locationId]; an unknown or null id gets an info with nothing known.
     */
    @JvmStatic
    fun from(locationId: String?): LocationInfo {
        // The fallback is built afresh on each call and is never put into the registry.
        return infos[locationId] ?: LocationInfo(locationId ?: "")
    }
}
