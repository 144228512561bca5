/*
 * Runs HorizonLevelFromMaskLoader on synthetic sky masks and reads the horizon level it stores in
 * the landscape manifest's default view. Each case builds a sealed manifest from JSON, records
 * every change delta of the landscape info, and waits for the task while idling the main looper.
 * Native graphics mode gives the loader real Bitmap pixels. Levels found from the mask are
 * expected as a pixel count times the 2f passed to PhotoData.
 */
package app.photo.horizon

import android.graphics.Bitmap
import android.os.Looper
import app.photo.data.PhotoData
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.lib.mp.model.landscape.LandscapeManifest

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HorizonLevelFromMaskLoaderTest {
    /**
     * Shared by every info built within one test, so it collects deltas across all of them.
     */
    private val deltas = ArrayList<LandscapeInfoDelta>()

    private fun info(defaultView: String): LandscapeInfo {
        val manifest = LandscapeManifest()
        manifest.readJson(Json.parseToJsonElement("""{"name": "photo", "defaultView": $defaultView}"""))
        manifest.seal()
        val info = LandscapeInfo("photo1")
        info.setManifest(manifest)
        info.onChange.add { deltas.add(it) }
        return info
    }

    /** A mask of the given size, non-zero where isSky says. */
    private fun mask(width: Int, height: Int, isSky: (Int, Int) -> Boolean): Bitmap {
        // Row-major order: index 250 in a 100-wide mask is pixel (50, 2).
        val pixels = IntArray(width * height) { i -> if (isSky(i % width, i / width)) -0x1 else 0 }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    /**
     * The photo is always 100 pixels wide; only its height varies, and the no-sky case depends on
     * it.
     */
    private fun run(info: LandscapeInfo, mask: Bitmap, photoHeight: Int = 100) {
        val photo = Bitmap.createBitmap(100, photoHeight, Bitmap.Config.ARGB_8888)
        val task = HorizonLevelFromMaskLoader(PhotoData(photo, mask, 2f, info))
        task.start()
        // Polls for up to 10 s, idling the main looper and sleeping 5 ms each round; check throws
        // IllegalStateException on time-out.
        val end = System.currentTimeMillis() + 10_000
        while (!task.isFinished) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(task.isSuccess)
    }

    @Test
    fun findsTheLowestSkyLineAndSavesItInTheManifest() {
        val info = info("""{}""")
        // sky down to row 39, a little lower (row 44) in column 50
        run(info, mask(100, 100) { x, y -> y < 40 || (x == 50 && y < 45) })
        // The lowest sky row is 44, so 44 × 2 = 88, followed by one delta marking a manifest
        // change.
        assertEquals(44 * 2f, info.manifest.defaultView.horizonLevel)
        assertEquals(true, info.manifest.defaultView.isHorizonLevelSet)
        assertEquals(listOf(true), deltas.map { it.manifest })
    }

    @Test
    fun scansInTheDirectionOfTheViewRotation() {
        // 90: sky on the left; 180: sky below; 270: sky on the right
        val left = info("""{"rotation": 90}""")
        run(left, mask(100, 100) { x, _ -> x < 30 })
        // Expected: 60 for rotation 90, 82 for 180 and 62 for 270.
        assertEquals(30 * 2f, left.manifest.defaultView.horizonLevel)
        val below = info("""{"rotation": 180}""")
        run(below, mask(100, 100) { _, y -> y >= 60 })
        assertEquals((100 - 59) * 2f, below.manifest.defaultView.horizonLevel)
        val right = info("""{"rotation": 270}""")
        run(right, mask(100, 100) { x, _ -> x >= 70 })
        assertEquals((100 - 69) * 2f, right.manifest.defaultView.horizonLevel)
    }

    @Test
    fun withNoSkyItSavesHalfThePhotoHeightUnlessALevelIsSet() {
        val info = info("""{}""")
        run(info, mask(100, 100) { _, _ -> false }, photoHeight = 80)
        // No sky in an 80-pixel-high photo: half is 40, stored as 80.
        assertEquals(40 * 2f, info.manifest.defaultView.horizonLevel)
        assertEquals(listOf(true), deltas.map { it.manifest })

        val set = info("""{"horizonLevel": 12}""")
        run(set, mask(100, 100) { _, _ -> false })
        // A level already set in the JSON stays 12, unscaled.
        assertEquals(12f, set.manifest.defaultView.horizonLevel)
    }

    @Test
    fun endsOnAMaskUnderTenPixels() {
        val info = info("""{}""")
        run(info, mask(8, 8) { _, y -> y < 2 })
        // An 8×8 mask with sky in rows 0 and 1 gives 2.
        assertEquals(1 * 2f, info.manifest.defaultView.horizonLevel)
    }
}
