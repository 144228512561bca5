/*
 * Builds radar server URLs by joining a base URL with fixed paths: the token request, with user
 * and password as query parameters, and the capabilities endpoint.
 */
package yo.lib.mp.model.radar

import logging.ErrorLogger

object RadarServer {
    const val authorizationHeader = "Authorization"

    private const val authPath = "authorize/token"
    private const val capabilitiesPath = "api/v1/capabilities"

    fun buildAuthUrl(baseUrl: String, user: String, password: String): String {
        check(baseUrl.isNotEmpty())
        val b: StringBuilder = StringBuilder()
        b.append(baseUrl)
        if (b.isEmpty()) {
            ErrorLogger.putValue("baseUrl", baseUrl)
            throw IllegalStateException("buffer is empty")
        }
        appendIfMissing(b, '/')
        b.append(authPath)
        appendIfMissing(b, '?')
        b.append("user=")
        b.append(user)
        appendIfMissing(b, '&')
        b.append("password=")
        b.append(password)
        val url = b.toString()
        return url
    }

    fun buildCapabilitiesUrl(baseUrl: String): String {
        val b: StringBuilder = StringBuilder()
        b.append(baseUrl)
        appendIfMissing(b, '/')
        b.append(capabilitiesPath)
        val url = b.toString()
        return url
    }

    /**
     * last() throws on an empty builder, so every caller must start from a non-empty base URL.
     */
    private fun appendIfMissing(b: StringBuilder, c: Char) {
        if (b.last() != c) {
            b.append(c)
        }
    }
}
