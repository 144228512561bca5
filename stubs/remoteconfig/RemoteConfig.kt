// Stand-in for the remote config service: it holds no values of its own, only those that a run or
// a test sets; an unset key reads as absent, false or 0.
package remoteconfig

import domain.DefaultDomain

class RemoteConfig {
    private val values = HashMap<String, String>()

    fun set(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    fun getString(key: String): String? = values[key]

    fun getBoolean(key: String): Boolean = values[key]?.toBoolean() ?: false

    fun getLongParameter(key: String): Long = values[key]?.toLongOrNull() ?: 0L

    fun isHttpsBroken(): Boolean = getBoolean("https_broken")

    /** The radar map server ("radar") under [domain], or under the default domain when null. */
    fun buildForecaRadarBaseUrl(domain: String?): String = DefaultDomain.serverUrl("radar", domain)
}
