package app.download

import rs.core.RsError

/**
 * A domain checker session: the downloads started under it use its server domain (null for
 * the default one) and report back how they ended.
 */
class DomainChecker(val name: String, private val domain: String?) {
    var success: Boolean? = null
        private set
    var error: RsError? = null
        private set

    /**
     * A new session under [name] on the same domain; its outcome is kept apart from this one's.
     */
    fun start(name: String): DomainChecker = DomainChecker(name, domain)

    fun currentUrl(): String? = domain

    /**
     * Both fields stay null until finish is called.
     */
    fun finish(success: Boolean, error: RsError?) {
        this.success = success
        this.error = error
    }

    companion object {
        /**
         * One current session for the whole process, null when none is set.
         */
        private var current: DomainChecker? = null

        @JvmStatic
        fun current(): DomainChecker? = current

        @JvmStatic
        fun setCurrent(action: DomainChecker?) {
            current = action
        }
    }
}
