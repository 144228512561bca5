package download

/**
 * Builds a download's URL for a server domain; a null domain means the default one.
 */
interface DomainUrlProvider {
    fun buildUrl(domain: String?): String
}
