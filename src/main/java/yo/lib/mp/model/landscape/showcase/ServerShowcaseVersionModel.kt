/*
 * Reads only versionTimestamp from server JSON, for a version check that does not parse any
 * groups.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class ServerShowcaseVersionModel {
    var versionTimestamp: String? = null

    companion object {
        fun fromJson(json: JsonElement): ServerShowcaseVersionModel {
            val versionTimestamp = JsonHelper.getString(json, "versionTimestamp")
            return ServerShowcaseVersionModel().apply {
                this.versionTimestamp = versionTimestamp
            }
        }
    }
}
