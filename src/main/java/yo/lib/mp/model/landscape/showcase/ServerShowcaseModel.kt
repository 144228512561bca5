/*
 * Parses the server's showcase JSON into a version stamp, a total count and its groups, and can
 * index those groups by id. fromJson always assigns groups, so only instances built in other ways
 * can reach the lateinit field unset.
 */
package yo.lib.mp.model.landscape.showcase

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class ServerShowcaseModel {
    /**
     * Version timestamp.
     */
    var versionTimestamp: String? = null

    /**
     * Total group count in this showcase.
     */
    var totalGroupCount: Int = 0

    /**
     * List of landscape groups in the showcase.
     */
    lateinit var groups: List<ServerGroupModel>

    /**
     * Builds a fresh map on each call. Groups that share an id keep only the last one in list
     * order, so several groups parsed without an id, all with id -1, collapse into one entry.
     */
    fun groupMap(): Map<Long, ServerGroupModel> {
        val map = HashMap<Long, ServerGroupModel>()
        for (i in groups.indices) {
            val model = groups[i]
            map[model.id] = model
        }
        return map
    }

    companion object {
        fun fromJson(json: JsonElement): ServerShowcaseModel {
            val versionTimestamp = JsonHelper.getString(json, "versionTimestamp")
            // totalGroupCount comes from its own key and is not derived from the groups array, so
            // the two may differ.
            val totalGroupCount = JsonHelper.getIntOrDefault(json, "totalGroupCount", 0)
            val groups = ArrayList<ServerGroupModel>()
            val json1 = JsonHelper.getArray(json, "groups")
            // A missing groups array gives an empty list, which still initializes the lateinit
            // field.
            if (json1 != null) {
                for (element in json1) {
                    groups.add(ServerGroupModel.fromJson(element))
                }
            }
            return ServerShowcaseModel().apply {
                this.versionTimestamp = versionTimestamp
                this.totalGroupCount = totalGroupCount
                this.groups = groups
            }
        }
    }
}
