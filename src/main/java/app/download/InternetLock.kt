package app.download

/**
 * While locked, requests fail at once with "internetAccessLocked" and nothing is sent.
 */
object InternetLock {
    /**
     * Set directly; isLocked only reads it.
     */
    @JvmStatic
    var locked = false

    @JvmStatic
    fun isLocked(): Boolean = locked
}
