/*
 * Sends text as an OkHttp POST and stores the response body string in result, finishing on the
 * controller thread. doStart and doRetry call load, which records the request, stops on an
 * internet lock, builds the request with this task's content type and enqueues it. Callbacks read
 * the body on the OkHttp thread, then post handleBody or an error back, while a network
 * interceptor feeds response progress to the completion child.
 */
package app.download

import app.AppContext
import logging.ErrorLogger
import app.locale.LocalizedStrings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import rs.core.RsError
import rs.core.net.HttpError
import rs.core.debug
import rs.core.task.NoopTask
import java.io.IOException

/**
 * An HttpRequest implementation using OkHttp.
 */
class AndroidPostTextTask(
    url: String,
    text: String,
) :
    JsonRequest(url, text) {
    /**
     * Child task added in doInit; it takes response progress from ProgressResponseBody and is
     * marked done in handleBody.
     */
    private val completion = NoopTask()
    private val client: OkHttpClient
    private lateinit var call: Call

    init {
        // @formatter:off
        client = HttpUtil.createClientBuilder()
            .apply {
                addNetworkInterceptor(Interceptor({ chain: Interceptor.Chain ->
                    val original = chain.proceed(chain.request())
                    original.newBuilder().body(
                        ProgressResponseBody(completion, checkNotNull(original.body))).build()
                }))
            }
            .build()
        // @formatter:on
    }

    /**
     * Cancelled calls also fail with an IOException; the check drops them. The detail is
     * e.message, which may be null.
     */
    private fun handleError(e: IOException) {
        if (isCancelled) return
        if (!NetworkState.isConnected()) errorFinish(
            RsError(
                "noConnection",  // @formatter:off
                LocalizedStrings.getString("No connection"),
                e.message
                // @formatter:on
            )
        ) else errorFinish(
            RsError(
                "loadError",  // @formatter:off
                LocalizedStrings.getString("Update error"),
                e.message
                // @formatter:on
            )
        )
    }

    /**
     * Runs on the controller thread; after a cancel neither result nor completion changes. A null
     * body sets result to null but still completes.
     */
    private fun handleBody(body: String?) {
        if (isCancelled) return
        result = body
        completion.done()
    }

    private fun load(manual: Boolean) {
        AppContext.threadController.assertThread()
        // Recorded before the lock check, so refused attempts count as well.
        RequestRateLimiter.recordRequest(url, exception, statusMessage, manual)
        if (InternetLock.isLocked()) {
            val error = RsError(
                "internetAccessLocked",  // @formatter:off
                "Update error"
                // @formatter:on
            )
            error.setDetails("InternetAccessLocked")
            errorFinish(error)
            return
        }
        // If contentType does not parse, toMediaTypeOrNull gives null and the text is sent as
        // UTF-8 with no media type.
        val requestBody = text.toRequestBody(contentType.toMediaTypeOrNull())
        val request: Request
        // A malformed URL or header throws IllegalArgumentException; it is logged with the URL and
        // the task ends without a call.
        try {
            val builder = Request.Builder().url(url)
            for (entry in headers.entries) builder.addHeader(entry.key, entry.value)
            request = builder.post(requestBody).build()
        } catch (e: IllegalArgumentException) {
            ErrorLogger.setCustomKey("url", url)
            ErrorLogger.logException(e)
            errorFinish(RsError(e, e.message))
            return
        }
        call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                AppContext.threadController.postLambda({ handleError(e) }
                )
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Codes outside 200 to 299, such as 500, finish with an HttpError holding that
                    // code and the reason phrase.
                    if (!response.isSuccessful) {
                        val error: RsError = HttpError(
                            response.code,  // @formatter:off
                            LocalizedStrings.getString("Update error"),
                            response.message
                            // @formatter:on
                        )
                        AppContext.threadController.postLambda(
                            { errorFinish(error) }
                        )
                        return
                    }
                    // The body is read on the callback thread while the response is still open;
                    // only the resulting string is posted, or the error that cut the read short.
                    val body = try {
                        response.body?.string()
                    } catch (e: IOException) {
                        AppContext.threadController.postLambda({ handleError(e) }
                        )
                        return
                    }
                    AppContext.threadController.postLambda({ handleBody(body) }
                    )
                }
            }
        })
    }

    /**
     * Stops an in-flight call; before the first call is created there is nothing to cancel.
     */
    override fun doCancel() {
        AppContext.threadController.assertThread()
        if (::call.isInitialized) call.cancel()
    }

    override fun doInit() {
        super.doInit()
        // Registers completion as a child, the task that handleBody later marks done.
        add(completion)
    }

    /**
     * A retry reruns the whole load, including the rate-limit record and the lock check.
     */
    override fun doRetry(manual: Boolean) {
        debug("AndroidPostTextTask.doRetry(), url=" + url)
        load(manual)
    }

    override fun doStart() {
        super.doStart()
        load(manual)
    }
}
