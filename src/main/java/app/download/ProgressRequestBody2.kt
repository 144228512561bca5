/*
 * Wraps a RequestBody, taking its length and content type from the delegate. Writing goes through
 * a CountingSink that tallies the bytes passed on to the real sink.
 */
package app.download

import java.io.IOException
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody2(private val delegate: RequestBody, listener: ProgressListener?) : RequestBody() {

    private var countingSink: CountingSink? = null

    override fun contentLength() = delegate.contentLength()

    override fun contentType() = delegate.contentType()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // A new CountingSink is made on every writeTo call, so the count restarts at zero each
        // time the body is written.
        val counting = CountingSink(sink)
        countingSink = counting
        val bufferedSink = counting.buffer()
        delegate.writeTo(bufferedSink)
        bufferedSink.flush()
    }

    inner class CountingSink(delegate: Sink) : ForwardingSink(delegate) {

        private var bytesWritten = 0L

        @Throws(IOException::class)
        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // Flushing after each write pushes every chunk straight through to the destination.
            flush()
            bytesWritten += byteCount
        }
    }

    interface ProgressListener
}
