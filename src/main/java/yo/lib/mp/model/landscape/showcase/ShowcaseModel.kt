package yo.lib.mp.model.landscape.showcase

import app.AppContext
import app.landscape.db.LandscapeGroup
import app.landscape.db.LandscapeShowcase
import app.localtime.TimeUtils
import rs.core.json.JsonHelper

/**
 * The landscape showcase as the app keeps it: the server's reply, its groups with their local
 * state, and when it was downloaded and its version last checked.
 */
class ShowcaseModel {
    var id: Long = 0
    var timestamp: Long = 0
    var groupCount: Long = 0
    var serverJsonString: String? = null
    lateinit var serverModel: ServerShowcaseModel
    val groups = ArrayList<GroupModel>()

    private var checkTimestamp: Long = 0
    val versionCheckTimestamp: Long
        get() = checkTimestamp

    fun setVersionCheckTimestamp(value: Long) {
        checkTimestamp = value
    }

    fun isLoaded(): Boolean = serverJsonString != null

    /**
     * E.g. a check 25 hours ago gives 90,000,000 ms, which is at least 86,400,000, so it has timed
     * out. A checkTimestamp of 0 has always timed out.
     */
    fun isVersionCheckTimedOut(): Boolean = AppContext.currentTime() - checkTimestamp >= VERSION_CHECK_INTERVAL_MS

    /**
     * Fills the model from the stored rows. Groups whose server group is missing from the stored
     * reply are left out.
     */
    fun read(entity: LandscapeShowcase, groupEntities: List<LandscapeGroup>) {
        // Without stored server JSON the model is left as it was.
        val text = entity.serverJsonString ?: return
        val serverModel = ServerShowcaseModel.fromJson(JsonHelper.parseElement(text))
        val serverGroups = serverModel.groupMap()
        // Fields are assigned only after every group has been read, so a throw before that leaves
        // the model unchanged.
        val groups = ArrayList<GroupModel>()
        for (groupEntity in groupEntities) {
            val serverGroup = serverGroups[groupEntity.groupId] ?: continue
            groups.add(GroupModel().apply { read(serverGroup, groupEntity) })
        }
        id = entity.id
        timestamp = TimeUtils.parseDateTimeToMillis(entity.timestamp)
        groupCount = entity.groupCount
        checkTimestamp = entity.versionCheckTimestamp
        serverJsonString = text
        this.serverModel = serverModel
        this.groups.clear()
        this.groups.addAll(groups)
    }

    /**
     * Takes a new server reply. A group that was already known keeps its local state; a new one
     * starts with a fresh one.
     */
    fun updateWithServerJson(text: String, serverModel: ServerShowcaseModel) {
        // If two groups share an id, associate keeps the later one's local state.
        val localModels = groups.associate { it.groupId to it.localModel }
        groups.clear()
        for (serverGroup in serverModel.groups) {
            groups.add(GroupModel().apply {
                groupId = serverGroup.id
                this.serverModel = serverGroup
                // Groups the server no longer lists are dropped together with their local state.
                localModel = localModels[serverGroup.id] ?: LocalGroupModel()
            })
        }
        // The version check time is left untouched here.
        timestamp = AppContext.currentTime()
        groupCount = serverModel.totalGroupCount.toLong()
        serverJsonString = text
        this.serverModel = serverModel
    }

    companion object {
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
         */
        const val VERSION_CHECK_INTERVAL_MS = 24 * 60 * 60 * 1000L
    }
}
