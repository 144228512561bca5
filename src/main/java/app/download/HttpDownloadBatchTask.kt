/*
 * Downloads a URL's body into memory through one sub-task, which takes this request's headers,
 * manual flag, status message and handler, and writes the response body, headers and bytes back
 * onto this request.
 */
package app.download

import okhttp3.Response

class HttpDownloadBatchTask(url: String) : ByteRequest(url) {

    override fun doInit() {
        val subTask1 = HttpDownloadSubTask(this, url)
        subTask1.headers = headers
        subTask1.manual = manual
        subTask1.statusMessage = statusMessage
        subTask1.handler = handler
        add(subTask1)
    }

    class HttpDownloadSubTask(private val host: ByteRequest, url: String) : AndroidHttpGetTask(url) {

        override fun handleResponse(response: Response) {
            host.responseBody = responseBody
            host.responseHeaders = responseHeaders

            // The whole stream is read into memory, and the handler runs only when a body was
            // present.
            host.bytes = response.body?.byteStream()?.readBytes()

            val bytes = host.bytes
            if (bytes != null) {
                handler?.process(bytes)
            }
        }
    }
}
