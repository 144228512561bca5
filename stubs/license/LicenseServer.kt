// Stand-in for the licence server that verifies licence keys: it always refuses.
package license

object LicenseServer {
    @Suppress("UNUSED_PARAMETER")
    fun isKeyValid(key: String): Boolean = false
}
