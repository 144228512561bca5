/*
 * Keeps two developer settings, a map server URL and a map server name, under the "debug" options
 * key. doReadJson replaces both from the saved JSON and doWriteJson puts both back into the parent
 * map. Within this object only a read assigns them, and the getters expose them.
 */
package yo.lib.mp.model.options

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.json.JsonHelper
import yo.core.options.OptionsBase

/**
 * Developer settings: a map server other than the one remote config names.
 */
object DebugOptions : OptionsBase("debug") {
    private var mapServerUrl: String? = null
    private var mapServerName: String? = null

    fun getMapServerUrl(): String? = mapServerUrl

    fun getMapServerName(): String? = mapServerName

    override fun doReadJson(json: JsonObject?) {
        mapServerUrl = JsonHelper.getString(json, "mapServerUrl")
        mapServerName = JsonHelper.getString(json, "mapServerName")
    }

    override fun doWriteJson(parent: MutableMap<String, JsonElement>) {
        JsonHelper.putString(parent, "mapServerUrl", mapServerUrl)
        JsonHelper.putString(parent, "mapServerName", mapServerName)
    }
}
