/*
 * Wraps an OkHttp response body so each read through its source updates a running byte count. Each
 * read also posts progress to an optional task on the thread controller and passes a percentage to
 * an optional listener. Length and content type come from the wrapped body. The counting source is
 * created once and reused.
 */
package app.download

import app.AppContext
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import rs.core.task.Task

class ProgressResponseBody(
    private val task: Task?,
    private val responseBody: ResponseBody,
    private val listener: ((Int) -> Unit)? = null
) :
    ResponseBody() {

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        return source
    }

    /**
     * Lazy, so repeated source() calls share one buffered wrapper and one byte counter.
     */
    private val source: BufferedSource by lazy { createSource() }

    private fun createSource(): BufferedSource {
        return wrapSource(responseBody.source()).buffer()
    }

    private fun wrapSource(delegate: Source): Source {
        return object : ForwardingSource(delegate) {
            override fun read(sink: Buffer, min: Long): Long {
                val r = super.read(sink, min)

                // A result of -1 marks end of stream and is not added to the count.
                if (r != -1L) {
                    totalBytesRead += r.toInt()
                }
                val task = task
                if (task != null) {
                    // The posted lambda reads totalBytesRead when it runs, so the task may see a
                    // later count than this read produced; an unknown length is passed as -1.
                    AppContext.getThreadController().postLambda {
                        task.progress(
                            totalBytesRead,
                            contentLength().toInt()
                        )
                    }
                }
                // An unknown (-1) or zero length stays at 0.
                val pct = if (contentLength() > 0) (totalBytesRead.toFloat() / contentLength().toFloat() * 100.0f).toInt() else 0
                // For example, after 512 bytes of a 2048-byte body the listener gets 25.
                if (listener != null) {
                    listener.invoke(pct)
                }
                return r
            }

            private var totalBytesRead = 0
        }
    }
}
