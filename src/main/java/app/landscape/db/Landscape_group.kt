/*
 * Plain data holder for one landscape group row, including two JSON strings.
 */
package app.landscape.db

data class LandscapeGroup(
    val id: Long,
    val groupId: Long,
    val showcaseId: Long,
    val serverJson: String,
    val localJson: String,
)
