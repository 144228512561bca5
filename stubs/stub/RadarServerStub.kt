// Stand-in for the radar map server. On the local stand-in server under /radar/ it answers the token
// request (POST authorize/token?user=&password=) for the account that a run or a test sets, with a
// token made from the request, and the capabilities request (GET api/v1/capabilities with
// "Authorization: Bearer <token>") from stubs/data/radar/capabilities.json; 401 without a valid token.
package stub

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest

object RadarServerStub {
    const val PATH = "/radar/"

    private var user: String? = null
    private var password: String? = null
    private var installedOn: String? = null
    private var issued = 0

    /** Issued tokens and the times (ms) they expire. */
    private val tokens = HashMap<String, Long>()

    /** Lifetime of the tokens issued from now on, in seconds. */
    @JvmStatic
    @Volatile
    var tokenLifetimeSec = 3600

    /** Accepts [user] and [password] from now on and returns the radar server's base URL. */
    @JvmStatic
    @Synchronized
    fun install(user: String, password: String): String {
        this.user = user
        this.password = password
        val base = LocalServer.start()
        if (installedOn != base) {
            LocalServer.addHandler(PATH) { ex -> handle(ex) }
            installedOn = base
        }
        return base + PATH.removeSuffix("/")
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix(PATH)
        when {
            path == "authorize/token" && ex.requestMethod == "POST" -> token(ex)
            path == "api/v1/capabilities" && ex.requestMethod == "GET" -> capabilities(ex)
            else -> LocalServer.send(ex, 404, "text/plain", "not found: ${ex.requestURI.path}".toByteArray())
        }
    }

    private fun token(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val user = query["user"]
        val password = query["password"]
        val token: String
        val lifetime = tokenLifetimeSec
        synchronized(this) {
            if (this.user == null || user != this.user || password != this.password) {
                LocalServer.send(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}".toByteArray())
                return
            }
            issued++
            token = sha256("$user:$password:$issued:${System.nanoTime()}")
            tokens[token] = System.currentTimeMillis() + lifetime * 1000L
        }
        val body = "{\"token_type\":\"bearer\",\"expires_in\":$lifetime,\"access_token\":\"$token\"}"
        LocalServer.send(ex, 200, "application/json", body.toByteArray())
    }

    private fun capabilities(ex: HttpExchange) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val valid = synchronized(this) { token != null && (tokens[token] ?: 0L) > System.currentTimeMillis() }
        if (!valid) {
            LocalServer.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}".toByteArray())
            return
        }
        LocalServer.send(ex, 200, "application/json", File(LocalServer.dataDir, "radar/capabilities.json").readBytes())
    }

    private fun sha256(text: String): String {
        return MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
