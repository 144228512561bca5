// Stand-in for the servers the app talks to (landscape/showcase, random landscape, appdata, radar,
// weather): one small HTTP server on 127.0.0.1 that serves the files of stubs/data and answers
// posts from what was sent. Other stand-ins add their endpoints with addHandler().
package stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.Executors

object LocalServer {
    private var server: HttpServer? = null

    /** The folder whose files are served; -Dstub.data sets another. */
    val dataDir = File(System.getProperty("stub.data", "stubs/data"))

    /** "METHOD /path?query" of every request, in order of arrival. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    val baseUrl: String
        get() = "http://127.0.0.1:" + checkNotNull(server) { "server not started" }.address.port

    /** Starts the server once (a free port, or -Dstub.port) and returns its base URL. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        if (server == null) {
            val port = System.getProperty("stub.port", "0").toInt()
            val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "LocalServer").apply { isDaemon = true } }
            s.createContext("/") { ex -> answer(ex) { serve(ex) } }
            s.start()
            server = s
        }
        return baseUrl
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Adds an endpoint: requests whose path starts with [path] go to [handler]. */
    @JvmStatic
    fun addHandler(path: String, handler: HttpHandler) {
        start()
        checkNotNull(server).createContext(path) { ex -> answer(ex) { handler.handle(ex) } }
    }

    fun requestCount(path: String): Int = synchronized(requests) { requests.count { it.split(" ")[1].substringBefore('?') == path } }

    private fun answer(ex: HttpExchange, block: () -> Unit) {
        requests.add(ex.requestMethod + " " + ex.requestURI)
        try {
            block()
        } catch (e: Exception) {
            send(ex, 500, "text/plain", (e.toString()).toByteArray())
        } finally {
            ex.close()
        }
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        val query = ex.requestURI.query ?: ""
        when {
            // /status/404 answers with that status
            path.startsWith("/status/") -> send(ex, path.removePrefix("/status/").toInt(), "text/plain", path.toByteArray())
            ex.requestMethod == "POST" -> send(ex, 200, "application/json", echo(ex).toString().toByteArray())
            else -> {
                val file = File(dataDir, path.removePrefix("/"))
                if (!file.isFile || !file.canonicalPath.startsWith(dataDir.canonicalPath)) {
                    send(ex, 404, "text/plain", "not found: $path".toByteArray())
                    return
                }
                // ?length=none sends the file without a Content-Length (chunked)
                send(ex, 200, contentType(file.name), file.readBytes(), "length=none" !in query)
            }
        }
    }

    /** What was posted: its content type and its JSON, text or multipart parts. */
    private fun echo(ex: HttpExchange): JsonObject {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = ex.requestBody.readBytes()
        val map = linkedMapOf<String, JsonElement>("contentType" to JsonPrimitive(type), "path" to JsonPrimitive(ex.requestURI.toString()))
        when {
            type.startsWith("multipart/") -> map["parts"] = JsonArray(parts(type, body))
            type.startsWith("application/json") && body.isNotEmpty() -> map["json"] = Json.parseToJsonElement(String(body))
            else -> map["text"] = JsonPrimitive(String(body))
        }
        return JsonObject(map)
    }

    private fun parts(type: String, body: ByteArray): List<JsonElement> {
        val boundary = "--" + type.substringAfter("boundary=").trim('"')
        val text = String(body, Charsets.ISO_8859_1)
        return text.split(boundary).drop(1).dropLast(1).map { part ->
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val map = linkedMapOf<String, JsonElement>()
            Regex("(\\w+)=\"([^\"]*)\"").findAll(disposition).forEach { map[it.groupValues[1]] = JsonPrimitive(it.groupValues[2]) }
            map["size"] = JsonPrimitive(content.length)
            if ("filename" !in map) map["value"] = JsonPrimitive(String(content.toByteArray(Charsets.ISO_8859_1)))
            JsonObject(map)
        }
    }

    private fun contentType(name: String) = when (name.substringAfterLast('.')) {
        "json" -> "application/json"
        "txt" -> "text/plain; charset=utf-8"
        "png" -> "image/png"
        "jpg" -> "image/jpeg"
        else -> "application/octet-stream"
    }

    @JvmStatic
    fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray, withLength: Boolean = true) {
        ex.responseHeaders.set("Content-Type", type)
        val empty = ex.requestMethod == "HEAD" || code == 204
        // -1 sends Content-Length: 0 and no body; 0 sends a chunked body of unknown length
        ex.sendResponseHeaders(code, if (empty || withLength && body.isEmpty()) -1 else if (withLength) body.size.toLong() else 0)
        if (!empty) ex.responseBody.use { it.write(body) }
    }
}
