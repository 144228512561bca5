// Stand-in for the landscape server's API, on LocalServer: the showcase (/landscape/api/showcase,
// or its version alone with ?version_only=true) from data/landscape/showcase.json, and the random
// landscape pick (/landscape/api/random_landscape) among the landscapes of data/landscape/l. The
// landscapes' files (/landscape/l/<id>/...) and the appdata files (/appdata/...) are LocalServer's
// plain files.
package stub

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import java.io.File

object LandscapeServerStub {
    private var installedOn: String? = null

    private val landscapeDir: File
        get() = File(LocalServer.dataDir, "landscape")

    /** Starts LocalServer with these endpoints and returns its base URL. */
    @JvmStatic
    @Synchronized
    fun install(): String {
        val baseUrl = LocalServer.start()
        if (installedOn != baseUrl) {
            LocalServer.addHandler("/landscape/api/showcase") { ex -> showcase(ex) }
            LocalServer.addHandler("/landscape/api/random_landscape") { ex -> randomLandscape(ex) }
            installedOn = baseUrl
        }
        return baseUrl
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val query = ex.requestURI.query ?: return emptyMap()
        return query.split('&').filter { it.isNotEmpty() }.associate { it.substringBefore('=') to it.substringAfter('=', "") }
    }

    private fun showcase(ex: HttpExchange) {
        val text = File(landscapeDir, "showcase.json").readText()
        if (params(ex)["version_only"] == "true") {
            val version = Json.parseToJsonElement(text).jsonObject["versionTimestamp"] ?: JsonPrimitive(null as String?)
            sendJson(ex, JsonObject(mapOf("versionTimestamp" to version)).toString())
            return
        }
        sendJson(ex, text)
    }

    /**
     * The landscapes in order of id, starting after `current` and leaving it out; the one at place
     * `counter` is picked.
     */
    private fun randomLandscape(ex: HttpExchange) {
        val params = params(ex)
        val current = params["current"]
        val ids = (File(landscapeDir, "l").list() ?: emptyArray()).sorted()
        val start = ids.indexOf(current) + 1
        val order = ids.indices.map { ids[(start + it) % ids.size] }.filter { it != current }
        if (order.isEmpty()) {
            LocalServer.send(ex, 404, "text/plain", "no landscape".toByteArray())
            return
        }
        val counter = params["counter"]?.toIntOrNull() ?: 0
        val id = order[Math.floorMod(counter, order.size)]
        sendJson(ex, JsonObject(mapOf("id" to JsonPrimitive(id))).toString())
    }

    private fun sendJson(ex: HttpExchange, text: String) {
        LocalServer.send(ex, 200, "application/json", text.toByteArray())
    }
}
