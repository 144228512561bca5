/*
 * Exercises JsonHelper's parsing, slash-separated path lookup, map building and encoding. It then
 * runs the disk, download and upload JSON tasks against a temporary folder and a local server,
 * with the main looper paused and runToEnd driving each task.
 */
package rs.core.json

import app.download.runToEnd
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import stub.LocalServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class JsonTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var base: String

    @Before
    fun setUp() {
        base = LocalServer.start()
    }

    @Test
    fun helperParsesReadsBuildsAndEncodes() {
        val json = JsonHelper.parseJsonObject(File(LocalServer.dataDir, "json/sample.json").readText())
        assertEquals("sample", JsonHelper.getString(json, "name"))
        assertEquals(3, JsonHelper.getIntOrDefault(json, "version", 0))
        // Paths separate keys with "/", so "nested/inner" walks two objects down before value is
        // read.
        assertEquals("deep", JsonHelper.getString(JsonHelper.getObject(json, "nested/inner"), "value"))
        assertEquals(3, JsonHelper.getArray(json, "items")!!.size)
        // A missing segment anywhere in the path yields null rather than an exception.
        assertNull(JsonHelper.navigate(json, "nested/none/value"))
        assertEquals("deep", JsonHelper.navigate(json, "nested/inner/value")!!.jsonPrimitive.content)

        // toMap(null) gives an empty mutable map, and the put helpers and createNestedMap write
        // into it in place.
        val map = JsonHelper.toMap(null)
        JsonHelper.putInt(map, "n", 7)
        JsonHelper.putBoolean(map, "b", true)
        JsonHelper.putString(map, "s", "x")
        JsonHelper.putString(JsonHelper.createNestedMap(map, "inner"), "t", "y")
        val text = JsonHelper.encodeToString(JsonObject(map))
        // The expected text fixes both the compact output and the insertion order of the keys,
        // including the nested map added last.
        assertEquals("""{"n":7,"b":true,"s":"x","inner":{"t":"y"}}""", text)
        assertEquals(JsonObject(map), JsonHelper.parseJsonObject(text))
        assertEquals("[1,2]", JsonHelper.encodeToString(JsonArray(listOf(JsonPrimitive(1), JsonPrimitive(2)))))
        // tryParse reports bad input through the error of the returned result rather than by
        // throwing.
        assertTrue(JsonHelper.tryParse("{oops")!!.error != null)
    }

    @Test
    fun diskSaveAndLoadRoundTrip() {
        val path = File(folder.root, "data.json").path
        val json = JsonHelper.parseJsonObject("""{"a":1,"list":["x","y"]}""")
        assertTrue(object : JsonDiskSaveTask(path, json) {}.runToEnd().isSuccess)
        val load = JsonDiskLoadTask(path)
        var loaded: JsonObject? = null
        load.getDataEvent().add { loaded = it }
        load.runToEnd()
        assertTrue(load.isSuccess)
        assertEquals(json, loaded)
    }

    /**
     * Captures the parsed object in doJsonComplete so the test can read it after runToEnd.
     */
    private class Download(url: String) : JsonDownloadTask(url) {
        var result: JsonObject? = null
        override fun doJsonComplete() {
            result = getJsonObject()
        }
    }

    @Test
    fun downloadParsesTheReplyAndReportsServerErrors() {
        val ok = Download("$base/json/sample.json").runToEnd()
        assertTrue(ok.isSuccess)
        assertEquals("sample", JsonHelper.getString(ok.result, "name"))

        // failure.json and error.json are both served but must end as errors. The first has
        // details containing "bad request", and the second has details of exactly "Invalid key".
        val failure = Download("$base/json/failure.json").runToEnd()
        assertEquals("error", failure.error!!.id)
        assertTrue(failure.error!!.details!!.contains("bad request"))
        val error = Download("$base/json/error.json").runToEnd()
        assertEquals("Invalid key", error.error!!.details)
    }

    @Test
    fun uploadPostsTheJsonAndParsesTheAnswer() {
        val json = JsonHelper.parseJsonObject("""{"q":"snow","n":2}""")
        val upload = JsonUploadTask("$base/echo", json).runToEnd()
        assertTrue(upload.isSuccess)
        // The echo endpoint returns the posted body under "json", and serialized keeps the exact
        // text that was sent.
        assertEquals(json, upload.getResponse()!!.jsonObject["json"])
        assertEquals(json, JsonHelper.parseJsonObject(upload.serialized!!))
    }
}
