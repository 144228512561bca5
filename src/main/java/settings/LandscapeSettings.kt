package settings

/**
 * Switches of a landscape (debug traces and the like), by key.
 */
class LandscapeSettings {
    private val values = HashMap<String, Boolean>()

    /**
     * A key that was never set reads as false.
     */
    fun getBoolean(key: String): Boolean = values[key] ?: false

    fun setBoolean(key: String, value: Boolean) {
        values[key] = value
    }
}
