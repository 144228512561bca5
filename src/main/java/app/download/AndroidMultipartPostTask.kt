/*
 * Sends a multipart POST through the shared OkHttp client and reports the result back as task
 * state. The request starts on the controller thread, its callbacks run on OkHttp's own threads,
 * and every result is posted back to the controller thread before it touches the task. A success
 * stores the headers and body, then marks the child completion task done; a failure becomes an
 * RsError or HttpError.
 */
package app.download

import app.AppContext
import app.locale.LocalizedStrings
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import rs.core.RsError
import rs.core.net.HttpError
import rs.core.task.NoopTask
import java.io.IOException

/**
 * Posts [fields] as a multipart form: a FilePart goes as a file, any other value as a text field.
 * The reply's body ends in [bytes].
 */
class AndroidMultipartPostTask(url: String) : MultipartRequest(url) {
    /**
     * Child task added in doInit; the success path marks it done after the reply's headers and
     * bytes are stored.
     */
    private val completion = NoopTask()
    /**
     * The request in flight, kept so that doCancel can cancel it; each load replaces it.
     */
    private var call: Call? = null

    /**
     * Posted failures that arrive after cancelling are dropped; otherwise the device's connection
     * state picks "noConnection" or "loadError".
     */
    private fun fail(e: IOException) {
        if (isCancelled) return
        if (!NetworkState.isConnected()) {
            errorFinish(RsError("noConnection", LocalizedStrings.getString("No connection"), e.message))
        } else {
            errorFinish(RsError("loadError", LocalizedStrings.getString("Update error"), e.message))
        }
    }

    private fun load(manual: Boolean) {
        AppContext.threadController.assertThread()
        // The request is recorded before the lock check, so attempts refused by the lock are
        // recorded too.
        RequestRateLimiter.recordRequest(url, exception, statusMessage, manual)
        if (InternetLock.isLocked()) {
            errorFinish(RsError("internetAccessLocked", "Update error", "InternetAccessLocked"))
            return
        }
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        for ((name, value) in fields) {
            if (value is FilePart) {
                body.addFormDataPart(name, value.fileName, value.data.toRequestBody(value.contentType.toMediaTypeOrNull()))
            } else {
                body.addFormDataPart(name, value.toString())
            }
        }
        val builder = Request.Builder().url(url).post(body.build())
        // addHeader appends, so a header name given twice is sent twice.
        for (entry in headers.entries) builder.addHeader(entry.key, entry.value)
        val call = HttpClientHolder.client.newCall(builder.build())
        this.call = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Runs on an OkHttp thread, so the failure is handed to the controller thread.
                AppContext.threadController.postLambda { fail(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    // Any status outside 200 to 299 fails with an HttpError carrying its code.
                    if (!response.isSuccessful) {
                        val error = HttpError(response.code, LocalizedStrings.getString("Update error"), response.message)
                        AppContext.threadController.postLambda { if (!isCancelled) errorFinish(error) }
                        return
                    }
                    val headers = LinkedHashMap<String, String>()
                    // A header name that comes more than once keeps only its last value in this
                    // map.
                    for (pair in response.headers) headers[pair.first] = pair.second
                    val bytes = try {
                        // A reply with no body leaves bytes null.
                        response.body?.bytes()
                    } catch (e: IOException) {
                        AppContext.threadController.postLambda { fail(e) }
                        return
                    }
                    // The task's fields are written only here, on the controller thread, and only
                    // if it has not been cancelled meanwhile.
                    AppContext.threadController.postLambda {
                        if (isCancelled) return@postLambda
                        responseHeaders = headers
                        this@AndroidMultipartPostTask.bytes = bytes
                        completion.done()
                    }
                }
            }
        })
    }

    override fun doInit() {
        super.doInit()
        add(completion)
    }

    override fun doStart() {
        super.doStart()
        load(manual)
    }

    /**
     * A retry builds a fresh body and call with the given manual flag.
     */
    override fun doRetry(manual: Boolean) {
        load(manual)
    }

    override fun doCancel() {
        call?.cancel()
    }
}
