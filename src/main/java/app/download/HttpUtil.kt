/*
 * Builds OkHttp clients with the app's timeouts, a user-agent header and optional header logging,
 * and opens a stream for a Uri through the shared client. openStream returns null instead of
 * throwing when the internet lock is set, when the response is unsuccessful, or when the URL or
 * I/O fails. On success the caller receives the live body stream and must close it to release the
 * connection.
 */
package app.download

import android.net.Uri
import features.FeatureFlags
import java.io.IOException
import java.io.InputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import rs.core.MpLogger
import rs.core.debug
import rs.core.severe

object HttpUtil {
    private fun logDebug(pattern: String, vararg formatArgs: Any?) {
        val key = "OkHttpUtil: $pattern"
        // The prefix is added before formatting, so specifiers such as %s or %d in the pattern
        // take formatArgs in order.
        val message = key.format(*formatArgs)
        debug(message)
    }

    @JvmStatic
    fun createClientBuilder(addLogger: Boolean = true): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(HttpTimeouts.connectTimeout, TimeUnit.MILLISECONDS)
            .callTimeout(HttpTimeouts.callTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(HttpTimeouts.readTimeout, TimeUnit.MILLISECONDS)
            .writeTimeout(HttpTimeouts.writeTimeout, TimeUnit.MILLISECONDS)
            .addInterceptor(UserAgentInterceptor("ExampleWeather ${FeatureFlags.getVersionName()} Android"))
            .apply {
                if (addLogger) {
                    // Headers are logged only when MpLogger.rd is set; otherwise the logger is
                    // still added but at level NONE, so it logs nothing.
                    val level = if (MpLogger.rd) {
                        HttpLoggingInterceptor.Level.HEADERS
                    } else {
                        HttpLoggingInterceptor.Level.NONE
                    }
                    addInterceptor(HttpLoggingInterceptor().apply {
                        this.level = level
                    })
                }
            }
    }

    fun openStream(uri: Uri): InputStream? {
        logDebug("fromOKHttp: uri=%s", uri)
        return try {
            val client = HttpClientHolder.client
            val request = Request.Builder()
                .url(URL(uri.toString()))
                .build()
            // This check sits after the request is built but before execute, so a locked state
            // returns null without opening a connection.
            if (InternetLock.isLocked()) {
                return null
            }
            val response = client.newCall(request).execute()
            if (response == null) {
                logDebug("fromOKHttp: response null")
                return null
            }
            // Non-2xx responses are closed and return null.
            if (!response.isSuccessful) {
                response.close()
                logDebug("fromOKHttp: response code=%d, success=%b", response.code, response.isSuccessful)
                return null
            }
            // The response stays open here; closing the returned stream is what releases it.
            response.body!!.byteStream()
        } catch (e: MalformedURLException) {
            severe(e)
            null
        } catch (e: IOException) {
            severe(e)
            null
        }
    }
}
