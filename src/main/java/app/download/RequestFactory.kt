/*
 * Maps each request kind to its concrete implementation, so callers depend only on the abstract
 * types for file downloads and for byte, text, multipart and JSON requests.
 */
package app.download

object RequestFactory {
    fun createDownloadTask(url: String, destinationPath: String): DownloadTask {
        return HttpFileDownloadTask(url, destinationPath)
    }

    fun createByteRequest(url: String): ByteRequest {
        return HttpDownloadBatchTask(url)
    }

    fun createTextRequest(url: String): TextRequest {
        return AndroidHttpDataTask(url)
    }

    fun createMultipartRequest(url: String): MultipartRequest {
        return AndroidMultipartPostTask(url)
    }

    fun createJsonRequest(url: String, body: String): JsonRequest {
        return AndroidPostTextTask(url, body)
    }
}
