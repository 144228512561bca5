/*
 * Joins one stored group row to its server group: read parses the row's local JSON into a new
 * LocalGroupModel, then takes the group id and keeps the given server model.
 */
package yo.lib.mp.model.landscape.showcase

import rs.core.json.JsonHelper
import app.landscape.db.LandscapeGroup
import arena.ArenaContext

class GroupModel {
    var groupId: Long = 0
    /**
     * Being lateinit, this throws if it is read before read has run.
     */
    lateinit var serverModel: ServerGroupModel
    var localModel: LocalGroupModel = LocalGroupModel()

    fun read(serverModel: ServerGroupModel, entity: LandscapeGroup) {
        ArenaContext.assertMainThread()
        val json = JsonHelper.parseElement(entity.localJson)
        this.localModel = LocalGroupModel.fromJson(json)
        groupId = entity.groupId
        this.serverModel = serverModel
    }
}
