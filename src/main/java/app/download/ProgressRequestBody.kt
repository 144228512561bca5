/*
 * Streams an in-memory byte array as an OkHttp request body in 2048-byte chunks. It reports start,
 * per-chunk progress and completion to the callback.
 */
package app.download

import java.io.ByteArrayInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class ProgressRequestBody(private val byteArray: ByteArray,
                          private val callback: UploadProgressCallback,
                          private val mediaType: MediaType) : RequestBody() {

    override fun contentLength(): Long {
        return byteArray.size.toLong()
    }

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun writeTo(sink: BufferedSink) {
        var uploaded = 0L
        val total = byteArray.size.toLong()

        val bufferSize = 2048
        val buffer = ByteArray(bufferSize)
        var read: Int
        callback.onStart()
        ByteArrayInputStream(byteArray).use { inputStream ->
            while (inputStream.read(buffer).also { read = it } != -1) {
                // Progress is reported before the chunk is counted, so it lags one chunk behind.
                // For 5000 bytes the calls get 0, 2048 and 4096, and none reports 5000.
                callback.onProgress(uploaded, total)
                uploaded += read.toLong()
                sink.write(buffer, 0, read)
            }
        }
        callback.onComplete()
    }

    companion object
}
