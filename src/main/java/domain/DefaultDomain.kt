package domain

/**
 * The domain the app's servers answer under: a server's URL is https://<server name>.<domain>.
 */
object DefaultDomain {
    /**
     * Used until setDomain is called.
     */
    private var domain = "localhost"

    /**
     * When set, every server is reached at <serverRoot>/<server name> instead of its own host (the
     * local stand-in server of a run or a test).
     */
    @JvmStatic
    var serverRoot: String? = null

    @JvmStatic
    fun getDomain(): String = domain

    @JvmStatic
    fun setDomain(value: String) {
        domain = value
    }

    /**
     * URL of the server [name] under [domain], or under the default domain when none is given.
     */
    @JvmStatic
    fun serverUrl(name: String, domain: String? = null): String {
        // [serverRoot], when set, is used instead of any [domain]; without it, the name goes in
        // front of the given or default domain.
        return serverRoot?.let { "$it/$name" } ?: ("https://" + name + "." + (domain ?: getDomain()))
    }
}
