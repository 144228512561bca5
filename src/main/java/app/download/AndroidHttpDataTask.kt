/*
 * Fetches a URL as text through one child GET task: doInit copies this request's headers and flags
 * onto it, and the child writes the response headers and body text back here.
 */
package app.download

import okhttp3.Response

/**
 * An HttpRequest implementation using OkHttp.
 */
class AndroidHttpDataTask(url: String) : TextRequest(url) {
    override fun doInit() {
        val task = InnerGetTask(this, url)
        task.headers = headers
        task.manual = manual
        task.statusMessage = statusMessage
        task.userCanRetryAfterError = userCanRetryAfterError
        task.userCanCancel = userCanCancel
        add(task)
    }

    internal class InnerGetTask(private val host: TextRequest, url: String) :
        AndroidHttpGetTask(url) {
        /**
         * Runs on the network callback thread; a missing body leaves text null.
         */
        protected override fun handleResponse(response: Response) {
            host.responseHeaders = responseHeaders
            host.text = response.body?.string()
            host.responseBody = host.text
        }
    }
}
