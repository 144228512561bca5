/*
 * Drives NativeSkyCutoutPage through an EditLandscapeController on a LandscapeWindow under
 * Robolectric with native graphics, using a temp folder as the landscape folder and a generated
 * two-tone JPEG as the photo. Each test pins the clock with TimeUtils.setOverrideTime, sets the
 * window's location, and usually registers a landscape before starting the page. It then drains
 * the main looper so the work the page posts is done before asserting. The checks cover the saved
 * mask, the manifest flag, the change deltas, the reopened landscape, the model time and the way
 * the page finished.
 */
package yo.lib.mp.window.edit

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import app.AppContext
import app.localtime.TimeUtils
import astro.EarthPosition
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.time.LocalDateTime
import java.time.ZoneOffset
import kotlinx.serialization.json.Json
import nativeui.NativeEditor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import rs.core.RsError
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.lib.mp.model.landscape.LandscapeManifest
import yo.lib.mp.window.LandscapeWindow

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NativeSkyCutoutPageTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own folder, which tearDown
     * deletes.
     */
    private val dir = Files.createTempDirectory("landscape").toFile()
    private val win = LandscapeWindow(AppContext.mainController(), NativeEditor())
    /**
     * idle() runs every task posted to the main looper; runOneTask() runs only the next one, which
     * lets the third test act part-way through.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun tearDown() {
        // Runs after every test, so neither the pinned clock nor the folder carries into the next
        // one.
        TimeUtils.setOverrideTime(0L)
        dir.deleteRecursively()
    }

    /**
     * With minute defaulting to 0, utc(y, m, d, h) is the start of that hour in UTC, as epoch
     * milliseconds.
     */
    private fun utc(year: Int, month: Int, day: Int, hour: Int, minute: Int = 0): Long =
        LocalDateTime.of(year, month, day, hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli()

    /** A 40 x 40 photo: bright blue sky above row 16, dark green ground below. */
    private fun photoJpg(): ByteArray {
        // Rows 0 to 15 are sky and rows 16 to 39 are ground; the mask checks later sample rows 5
        // and 30, away from the JPEG blur at the edge.
        val photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        for (y in 0 until 40) for (x in 0 until 40) {
            photo.setPixel(x, y, if (y < 16) Color.rgb(120, 170, 240) else Color.rgb(40, 90, 30))
        }
        val out = ByteArrayOutputStream()
        photo.compress(Bitmap.CompressFormat.JPEG, 95, out)
        return out.toByteArray()
    }

    private fun register(id: String): LandscapeInfo {
        val manifest = LandscapeManifest()
        // The manifest needs only a name and an empty defaultView, and it is sealed before it is
        // attached.
        manifest.readJson(Json.parseToJsonElement("""{"name": "photo", "defaultView": {}}"""))
        manifest.seal()
        val info = LandscapeInfo(id)
        info.setManifest(manifest)
        // Putting the info in the shared collection is what lets the page find "sky1"; the third
        // test skips this and gets landscapeNotFound.
        LandscapeInfoCollection.put(info)
        return info
    }

    private fun host(id: String, jpg: ByteArray): EditLandscapeController {
        val host = EditLandscapeController(win, id, dir)
        // The bytes set here are the photo the page works on.
        host.photoJpg = jpg
        return host
    }

    @Test
    fun savesTheEditorsMaskReopensTheLandscapeAndMovesToTheNextDaysZenith() {
        // Midnight at longitude 0: the sun is far below 6 degrees.
        TimeUtils.setOverrideTime(utc(2026, 6, 1, 0))
        win.model.location.info.earthPosition = EarthPosition(45.0, 0.0)
        val info = register("sky1")
        val deltas = ArrayList<LandscapeInfoDelta>()
        info.onChange.add { deltas.add(it) }
        val host = host("sky1", photoJpg())
        val page = NativeSkyCutoutPage()
        val finishes = ArrayList<RsError?>()
        page.onFinish.add { finishes.add(it) }
        host.startPage(page)
        // Without draining the looper, the page's posted steps would not have run and nothing
        // below would hold yet.
        looper.idle()

        // A single null finish means the page ended successfully, once.
        assertEquals(listOf<RsError?>(null), finishes)
        assertEquals(false, page.isCancelled)
        val saved = File(dir, "mask.png").readBytes()
        assertTrue(saved.contentEquals(host.maskPng!!.bytes))
        val mask = BitmapFactory.decodeByteArray(saved, 0, saved.size)
        // -0x1 is opaque white at a sky pixel, and 0 is fully transparent at a ground pixel.
        assertEquals(-0x1, mask.getPixel(20, 5))
        assertEquals(0, mask.getPixel(20, 30))
        assertEquals(true, info.manifest.defaultView.wasSkyAutoMasked)
        // Exactly one change was reported, and it was a manifest change.
        assertEquals(listOf(true), deltas.map { it.manifest })
        assertEquals("sky1", win.landscapeId)
        assertEquals(false, info.isReloadPending)
        // Solar noon at longitude 0 on 2 June is a few minutes before 12:00 UTC.
        val moment = win.model.moment.localTimeMs
        assertTrue(moment > utc(2026, 6, 2, 11, 50) && moment < utc(2026, 6, 2, 12, 5))
        // At 45 degrees, the noon sun is roughly 90 - 45 + 22 = 67 degrees high, so more than 60
        // confirms the jump to midday.
        assertTrue(win.model.sky.astro.sunPosition.horizontal.elevation > 60)
    }

    @Test
    fun keepsTheTimeInDaylightAndFinishesAtOnceOnAnUnchangedMask() {
        TimeUtils.setOverrideTime(utc(2026, 6, 1, 10))
        win.model.location.info.earthPosition = EarthPosition(45.0, 0.0)
        register("sky2")
        val host = host("sky2", photoJpg())
        host.startPage(NativeSkyCutoutPage())
        looper.idle()
        // When the sun is already up at 10:00 UTC, the moment is left at 0 rather than moved as in
        // the first test.
        assertEquals(0L, win.model.moment.localTimeMs)

        // With the file gone, a second save would recreate it, so its absence below shows that no
        // save happened.
        File(dir, "mask.png").delete()
        val again = NativeSkyCutoutPage()
        host.startPage(again)
        looper.idle()
        assertEquals(false, again.isRunning)
        assertEquals(false, File(dir, "mask.png").exists())
    }

    @Test
    fun anOpenErrorFinishesThePageUnlessItWasCancelledBefore() {
        // An unreadable photo: the editor answers with no mask; the landscape is not registered.
        val failing = NativeSkyCutoutPage()
        val errors = ArrayList<RsError?>()
        failing.onFinish.add { errors.add(it) }
        // Three bytes are no JPEG and "missing" was never registered; the page must finish once
        // with that error.
        host("missing", byteArrayOf(1, 2, 3)).startPage(failing)
        looper.idle()
        assertEquals("landscapeNotFound", (errors.single() as RsError).id)

        val cancelled = NativeSkyCutoutPage()
        val cancels = ArrayList<RsError?>()
        cancelled.onFinish.add { cancels.add(it) }
        val host = host("missing", byteArrayOf(1, 2, 3))
        host.startPage(cancelled)
        // Only the first posted step runs before the back action cancels; the later error must not
        // finish the page a second time.
        looper.runOneTask()
        host.onBackAction()
        looper.idle()
        assertEquals(listOf<RsError?>(null), cancels)
        assertEquals(true, cancelled.isCancelled)
    }
}
