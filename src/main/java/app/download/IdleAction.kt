package app.download

import rs.core.RsError

/**
 * A network action in progress: the downloads started under it use its server domain (null for
 * the default one) and report back how they ended.
 */
class IdleAction(val name: String, private val domain: String?) {
    var success: Boolean? = null
        private set
    var error: RsError? = null
        private set

    fun start(name: String): IdleAction = IdleAction(name, domain)

    fun currentUrl(): String? = domain

    fun finish(success: Boolean, error: RsError?) {
        this.success = success
        this.error = error
    }

    companion object {
        private var current: IdleAction? = null

        @JvmStatic
        fun current(): IdleAction? = current

        @JvmStatic
        fun setCurrent(action: IdleAction?) {
            current = action
        }
    }
}
