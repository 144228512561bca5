package app.download

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends [userAgent] as the User-Agent of every request.
 */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    /**
     * header() replaces any User-Agent the request already had.
     */
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build())
}
