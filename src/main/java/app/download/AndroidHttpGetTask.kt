/*
 * Runs an OkHttp GET and finishes on the controller thread with success or an RsError. doStart and
 * doRetry both call load, which records the request, refuses when internet access is locked,
 * builds the request and enqueues it. OkHttp callbacks arrive on other threads and post every
 * state change back through postLambda. Subclasses read the open response in handleResponse, and a
 * network interceptor wraps the body so each read pushes progress to the completion child.
 */
package app.download

import app.AppContext
import logging.ErrorLogger
import app.locale.LocalizedStrings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import rs.core.RsError
import rs.core.net.HttpError
import rs.core.debug
import rs.core.task.NoopTask
import java.io.IOException
import java.util.LinkedHashMap

/**
 * An HttpRequest implementation using OkHttp. Implementations must implement
 * the method handleResponse.
 */
abstract class AndroidHttpGetTask(url: String) :
        ByteRequest(url) {
    /**
     * Child task added in doInit; it gets byte progress from the body wrapper and is marked done
     * after handleResponse returns without throwing.
     */
    private val completion = NoopTask()
    private val client: OkHttpClient
    /**
     * Assigned only when load reaches the network step, so doCancel checks isInitialized before
     * the first call exists.
     */
    private lateinit var call: Call

    init {
        // @formatter:off
        client = HttpUtil.createClientBuilder()
            .apply {
                // As a network interceptor it wraps the body as it comes off the wire;
                // checkNotNull throws if that response has no body.
                addNetworkInterceptor(Interceptor({ chain: Interceptor.Chain ->
                    val original = chain.proceed(chain.request())
                    original.newBuilder().body(
                        HostProgressResponseBody(this@AndroidHttpGetTask, checkNotNull(original.body))).build()
                }))
            }
            .build()
        // @formatter:on
    }

    /**
     * A cancelled OkHttp call also fails with an IOException, so the cancel check keeps it from
     * becoming an error. The loadError detail falls back to e.toString() when the exception has no
     * message.
     */
    private fun handleError(e: IOException) {
        if (isCancelled) return
        if (!NetworkState.isConnected()) errorFinish(
            RsError(
                "noConnection",
                LocalizedStrings.getString("No connection"),
                e.message
            )
        ) else errorFinish(
            RsError(
                "loadError",
                LocalizedStrings.getString("Update error"),
                e.message ?: e.toString()
            )
        )
    }

    private fun load(manual: Boolean) {
        AppContext.threadController.assertThread()
        // The attempt is recorded before the lock check, so locked attempts count too.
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
        val request: Request
        // Parsing the URL or adding a header throws IllegalArgumentException when either is
        // malformed; it is logged with the URL and the task ends with no call made.
        try {
            val builder = Request.Builder().url(url)
            for (entry in headers.entries) builder.addHeader(entry.key, entry.value)
            request = builder.build()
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
                    // isSuccessful covers codes 200 to 299; a 404, for example, becomes an
                    // HttpError with 404 and the reason phrase.
                    if (!response.isSuccessful) {
                        val error: RsError = HttpError(
                            response.code,  // @formatter:off
                            LocalizedStrings.getString("Update error"),
                            // @formatter:on
                            response.message
                        )
                        AppContext.threadController.postLambda(
                            { errorFinish(error) }
                        )
                        return
                    }
                    // Insertion order is kept, but a repeated header name keeps only its last
                    // value, since put overwrites.
                    val headers: MutableMap<String, String> = LinkedHashMap()
                    for (pair in response.headers) headers.put(pair.first, pair.second)
                    responseHeaders = headers
                    try {
                        // Called on the callback thread inside use, so the subclass must read the
                        // body here before the response closes; those reads drive the progress
                        // source.
                        handleResponse(response)
                    } catch (e: Exception) {
                        AppContext.threadController.postLambda({
                            // The task may already be finished when this lambda runs, so the error
                            // is reported at most once.
                            if (!isFinished) {
                                val error: RsError = RsError(
                                    "loadError",  // @formatter:off
                                    e,
                                    e.localizedMessage
                                    // @formatter:on
                                )
                                error.setDetails(e.message)
                                errorFinish(error)
                            }
                        })
                        return
                    }
                    AppContext.threadController.postLambda({
                        if (isCancelled) return@postLambda
                        completion.done()
                    })
                }
            }
        })
    }

    override fun doCancel() {
        AppContext.threadController.assertThread()
        if (::call.isInitialized) call.cancel()
    }

    override fun doInit() {
        super.doInit()
        add(completion)
    }

    override fun doRetry(manual: Boolean) {
        debug("AndroidHttpGetDataTask.doRetry(), url=" + url)
        load(manual)
    }

    protected abstract fun handleResponse(response: Response)

    override fun doStart() {
        super.doStart()
        load(manual)
    }

    private class HostProgressResponseBody(
        private val host: AndroidHttpGetTask,
        private val responseBody: okhttp3.ResponseBody,
    ) : okhttp3.ResponseBody() {
        /**
         * Built lazily and once, so every source() call returns the same buffered stream and all
         * reads pass through one counter.
         */
        private val source by lazy { createSource() }

        private fun wrapSource(source: Source): Source =
            ProgressSource(source, this)

        private fun createSource() =
            wrapSource(responseBody.source()).buffer()

        override fun contentLength(): Long = responseBody.contentLength()
        override fun contentType(): MediaType? = responseBody.contentType()
        override fun source(): BufferedSource = source

        private class ProgressSource(
            delegate: Source,
            private val responseBody: HostProgressResponseBody,
        ) : ForwardingSource(delegate) {
            /**
             * Running count of bytes read; the posted progress reads it when the lambda runs, so
             * it may include later reads.
             */
            private var bytesRead = 0

            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read != -1L) bytesRead += read.toInt()
                // contentLength is -1 when the length is unknown, and that -1 is passed on as the
                // total.
                val contentLength = responseBody.responseBody.contentLength().toInt()
                // One progress post per read, including the final end-of-stream read that returns
                // -1.
                AppContext.threadController.postLambda({
                    notifyProgress(contentLength)
                })
                return read
            }

            private fun notifyProgress(totalLength: Int) {
                responseBody.host.completion.progress(bytesRead, totalLength)
            }
        }
    }
}
