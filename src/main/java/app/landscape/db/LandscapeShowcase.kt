package app.landscape.db

/**
 * Row of the landscape_showcase table.
 */
data class LandscapeShowcase(
    val id: Long,
    val timestamp: String,
    val groupCount: Long,
    val viewCount: Long,
    val versionCheckTimestamp: Long,
    val serverJsonString: String?,
)
