/*
 * Records each request on the controller thread, publishes it as an event through the limiter
 * loop, and keeps a list of requests from the last minute. If a request that is not ignored finds
 * twenty earlier non-ignored requests to the same normalized URL since the last ignored record, it
 * throws instead of being recorded.
 */
package app.download

import app.localtime.TimeUtils
import app.AppContext
import logging.ErrorLogger
import rs.core.event.Event
import rs.core.event.EventLoop
import rs.core.formatStackTrace
import text.Formatter

object RequestRateLimiter {
    class RequestRecord(val url: String) :
        Event("download") {

            var time: Long = 0
            var ignored: Boolean = false
            var error: Exception? = null
            var stackTrace: String? = null
        }

    @JvmStatic
    val limiter: EventLoop<RequestRecord> = EventLoop()
    private val recentRequests: MutableList<RequestRecord> = mutableListOf()

    @JvmStatic
    fun recordRequest(inUrl: String, e: Exception?, stackTrace: String?, ignored: Boolean) {
        // Checked first because recentRequests is an unsynchronized list that every caller
        // mutates.
        AppContext.getThreadController().assertThread()
        val url = Formatter.normalizeUrl(inUrl)
        val r = RequestRecord(url)
        val time = TimeUtils.getTimeOrNow()
        r.time = time
        r.ignored = ignored
        r.stackTrace = stackTrace
        r.error = e

        limiter.dispatch(r)

        // Prunes from the front on the assumption that records are appended in time order. Entries
        // older than 60000 ms, or timestamped after now, are dropped, with at most 1000 removals
        // per call.
        var i = 0
        while (i < 1000) {
            if (recentRequests.size == 0) {
                break
            }
            val r0 = recentRequests[0]
            val delta = time - r0.time
            if (delta > 60000 || delta < 0) {
                recentRequests.removeAt(0)
                i++
            } else {
                break
            }
        }
        // Reaching 1000 means the cap was hit, so stale entries may remain at the front.
        if (i == 1000) {
            ErrorLogger.report(IllegalStateException("Too many iterations"))
        }

        if (!ignored) {
            val count = recentRequests.size
            // An ignored request restarts the count.
            var sameUrlCount = 0
            i = 0
            while (i < count) {
                val r0 = recentRequests[i]
                i++
                if (r0.ignored) {
                    sameUrlCount = 0
                    continue
                }
                if (r0.url == r.url) {
                    sameUrlCount++
                }
            }

            // Only earlier records are counted, so with 20 matching records the 21st request
            // throws. By then it has already been dispatched, but it is never added.
            if (sameUrlCount >= 20) {
                ErrorLogger.putExtra("url", r.url)
                ErrorLogger.putExtra("stack", r.error?.formatStackTrace())
                throw IllegalStateException("more than 20 requests per minute")
            }
        }
        recentRequests.add(r)
    }
}
