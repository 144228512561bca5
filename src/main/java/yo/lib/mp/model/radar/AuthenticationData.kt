/*
 * Holds an access token parsed from a JSON response, plus local fields for the time it was
 * received and the Authorization header value.
 */
package yo.lib.mp.model.radar

import kotlinx.serialization.json.JsonElement
import rs.core.json.JsonHelper

class AuthenticationData {

    var tokenType: String? = null
    @JvmField
    var expiresIn = 0
    @JvmField
    var accessToken: String? = null

    /**
     * Time when token was received
     */
    @JvmField
    var timestamp = 0L
    @JvmField
    var authHeaderValue: String? = null

    companion object {
        /**
         * Returns null when token_type or access_token is missing. expires_in defaults to 0, and
         * timestamp and authHeaderValue stay unset for the caller to fill.
         */
        fun parseJson(json: JsonElement): AuthenticationData? {
            val tokenType = JsonHelper.getString(json, "token_type") ?: return null
            val expiresIn = JsonHelper.getIntOrDefault(json, "expires_in", 0)
            val accessToken = JsonHelper.getString(json, "access_token") ?: return null
            val result = AuthenticationData()
            result.tokenType = tokenType
            result.expiresIn = expiresIn
            result.accessToken = accessToken
            return result
        }
    }
}
