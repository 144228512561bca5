package app.download

/**
 * Timeouts in milliseconds of the clients made by HttpUtil.createClientBuilder().
 */
object HttpTimeouts {
    var connectTimeout: Long = 15000
    var readTimeout: Long = 30000
    var writeTimeout: Long = 30000
    /**
     * callTimeout bounds the whole call, here 120 seconds.
     */
    var callTimeout: Long = 120000
}
