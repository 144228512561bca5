/*
 * Runs RequestFactory tasks against the LocalServer started before each test and checks their
 * results, saved files, progress and errors. runToEnd starts each task and idles the paused main
 * looper until the task finishes, since replies come back on that looper. For text and JSON
 * requests a 404 or 500 comes back as an HttpError carrying the status. A cut-off reply or a
 * missing download gives id loadError, and being offline gives noConnection. The last test pins
 * the clock through TimeUtils to check RequestRateLimiter's per-URL count per minute.
 */
package app.download

import android.content.Context
import android.net.ConnectivityManager
import app.localtime.TimeUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import rs.core.net.HttpError
import stub.LocalServer
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RequestFactoryTest {
    /**
     * Each test gets fresh folders that are deleted when it ends, so saved files never carry over
     * between tests.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var base: String

    @Before
    fun setUp() {
        base = LocalServer.start()
    }

    /**
     * The server's own copy of a served path, so results can be compared with it byte for byte.
     */
    private fun data(path: String) = File(LocalServer.dataDir, path)

    @Test
    fun downloadTaskSavesTheFileNamedFromTheUrlWithProgress() {
        val dir = folder.newFolder("dl")
        // Only a directory is given; the saved name, big.bin, is taken from the URL's last
        // segment.
        val task = RequestFactory.createDownloadTask("$base/files/big.bin", dir.path)
        val percents = mutableListOf<Int>()
        task.onProgressSignal.add { percents.add(it.units) }
        task.runToEnd()
        assertTrue(task.isSuccess)
        assertEquals(File(dir, "big.bin").absolutePath, task.resultFile!!.path)
        assertArrayEquals(data("files/big.bin").readBytes(), File(dir, "big.bin").readBytes())
        // After success only the final file is left, with no big.bin.download beside it.
        assertFalse(File(dir, "big.bin.download").exists())
        assertEquals(100, percents.last())
    }

    @Test
    fun downloadOfUnknownOrEmptyLengthKeepsPercentInRange() {
        val dir = folder.newFolder("dl")
        // No length is announced for this reply, so progress cannot be worked out from a total.
        // Even so, every value reported must lie in 0..100.
        val chunked = RequestFactory.createDownloadTask("$base/files/big.bin?length=none", dir.path)
        val percents = mutableListOf<Int>()
        chunked.onProgressSignal.add { percents.add(it.units) }
        chunked.runToEnd()
        assertTrue(chunked.isSuccess)
        assertTrue(percents.toString(), percents.all { it in 0..100 })
        // The whole 50000-byte file still arrives without a known length.
        assertEquals(50000L, File(dir, "big.bin").length())

        // A zero-length reply still succeeds and leaves an empty file rather than none.
        val empty = RequestFactory.createDownloadTask("$base/files/empty.txt", dir.path).runToEnd()
        assertTrue(empty.isSuccess)
        assertEquals(0L, File(dir, "empty.txt").length())
    }

    @Test
    fun byteRequestHandsBackTheBytes() {
        val request = RequestFactory.createByteRequest("$base/files/big.bin")
        var handled: ByteArray? = null
        request.handler = ResponseHandler { handled = it }
        request.runToEnd()
        assertTrue(request.isSuccess)
        assertArrayEquals(data("files/big.bin").readBytes(), request.bytes)
        assertArrayEquals(request.bytes, handled)
    }

    @Test
    fun textRequestHandsBackTheText() {
        val request = RequestFactory.createTextRequest("$base/files/hello.txt").runToEnd()
        assertTrue(request.isSuccess)
        assertEquals(data("files/hello.txt").readText(), request.text)
        assertEquals(request.text, request.responseBody)
        // Header names are matched ignoring case, since the case the reply uses may differ from
        // Content-Type.
        assertEquals("text/plain; charset=utf-8", request.responseHeaders!!.entries.first { it.key.equals("Content-Type", true) }.value)
    }

    @Test
    fun jsonRequestPostsJsonAndHandsBackTheReply() {
        // The /echo handler answers with what it received: the Content-Type and the parsed body
        // under json.
        val request = RequestFactory.createJsonRequest("$base/echo", """{"a":1,"b":"two"}""").runToEnd()
        assertTrue(request.isSuccess)
        val reply = Json.parseToJsonElement(request.result!!).jsonObject
        assertTrue(reply["contentType"]!!.jsonPrimitive.content.startsWith("application/json"))
        assertEquals("two", reply["json"]!!.jsonObject["b"]!!.jsonPrimitive.content)
    }

    @Test
    fun jsonRequestWhoseReplyIsCutOffEndsInAnError() {
        // 10 bytes of the 1000 announced, then the connection is closed
        LocalServer.addHandler("/cut") { ex -> ex.sendResponseHeaders(200, 1000); ex.responseBody.write(ByteArray(10)) }
        // The status is 200, yet the short body ends the request with error id loadError.
        val request = RequestFactory.createJsonRequest("$base/cut", "{}").runToEnd()
        assertEquals("loadError", request.error!!.id)
    }

    @Test
    fun multipartRequestPostsFieldsAndFiles() {
        val request = RequestFactory.createMultipartRequest("$base/upload")
        request.fields["title"] = "snow"
        request.fields["photo"] = MultipartRequest.FilePart("p.jpg", "image/jpeg", ByteArray(300) { it.toByte() })
        request.runToEnd()
        assertTrue(request.isSuccess)
        // The upload handler lists the parts in order, so fields must keep the order they were set
        // in: the text field first, then the file with its name and size.
        val parts = Json.parseToJsonElement(String(request.bytes!!)).jsonObject["parts"]!!.jsonArray.map { it.jsonObject }
        assertEquals("snow", parts[0]["value"]!!.jsonPrimitive.content)
        assertEquals("p.jpg", parts[1]["filename"]!!.jsonPrimitive.content)
        assertEquals(300, parts[1]["size"]!!.jsonPrimitive.content.toInt())
    }

    @Test
    fun httpErrorsCarryTheStatusCode() {
        val missing = RequestFactory.createTextRequest("$base/files/none.txt").runToEnd()
        assertEquals(404, (missing.error as HttpError).code)
        val failing = RequestFactory.createJsonRequest("$base/status/500", "{}").runToEnd()
        assertEquals(500, (failing.error as HttpError).code)
        // A download of a missing file is told apart by its error id, loadError.
        val download = RequestFactory.createDownloadTask("$base/files/none.bin", folder.root.path).runToEnd()
        assertEquals("loadError", download.error!!.id)
    }

    @Test
    fun nothingListeningWhileOfflineIsNoConnection() {
        // Binds a free loopback port and closes it at once, so nothing is listening there when the
        // requests try to connect.
        val port = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network as well, both the text request and the download end with error id
        // noConnection.
        shadowOf(manager).setActiveNetworkInfo(null)
        val text = RequestFactory.createTextRequest("http://127.0.0.1:$port/files/hello.txt").runToEnd()
        assertEquals("noConnection", text.error!!.id)
        val download = RequestFactory.createDownloadTask("http://127.0.0.1:$port/a.bin", folder.root.path).runToEnd()
        assertEquals("noConnection", download.error!!.id)
    }

    @Test
    fun rateLimiterRefusesTheTwentyFirstRequestToOneUrlWithinAMinute() {
        val t0 = 1_000_000_000_000L
        TimeUtils.setOverrideTime(t0)
        RequestRateLimiter.recordRequest("$base/other", null, null, false)
        TimeUtils.setOverrideTime(t0 + 30_000)
        repeat(20) { RequestRateLimiter.recordRequest("$base/same", null, null, false) }
        // the record of /other is a minute old now and dropped before counting
        TimeUtils.setOverrideTime(t0 + 61_000)
        try {
            // /other was recorded at t0 and /same 20 times at t0 + 30 s. At t0 + 61 s those 20
            // records are 31 s old and still counted, so this 21st one throws.
            RequestRateLimiter.recordRequest("$base/same", null, null, false)
            fail("the 21st request went through")
        } catch (e: IllegalStateException) {
            assertEquals("more than 20 requests per minute", e.message)
        }
        TimeUtils.setOverrideTime(0)
    }
}
