package app.landscape.db

/**
 * Row of the landscape_group table, tied to a showcase by showcase_id.
 */
data class Landscape_group(
    val id: Long,
    val group_id: Long,
    val showcase_id: Long,
    val server_json: String,
    val local_json: String,
)
