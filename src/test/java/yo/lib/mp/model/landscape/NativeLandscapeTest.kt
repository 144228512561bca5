/*
 * Tests the descriptions of bundled landscapes and the task that takes a new landscape id.
 * describe wraps an id and a raw defaultView JSON in a description and turns it into info, from
 * which the tests read the asset folder, the manifest defaults and the id helpers of
 * NativeLandscapeIds. The task tests override doRun, so no server is involved. One polls the
 * Robolectric main looper, with a ten-second limit, until the task finishes; the other checks that
 * replacing the finish callback fails.
 */
package yo.lib.mp.model.landscape

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.core.task.Task

@RunWith(RobolectricTestRunner::class)
class NativeLandscapeTest {
    /**
     * defaultView is pasted into the JSON text as it is, so it must be a valid JSON object
     * literal.
     */
    private fun describe(id: String, defaultView: String = "{}") =
        NativeLandscapeDescription("""{"id":"$id","name":"Bundled","defaultView":$defaultView}""").createInfo()

    @Test
    fun bundledLandscapesLiveInTheirAssetFolders() {
        val village = describe(NativeLandscapeIds.ID_LANDSCAPE_VILLAGE, """{"depthInfo":{"nearMeters":120}}""")
        assertEquals(NativeLandscapeIds.ID_LANDSCAPE_VILLAGE, village.id)
        // the village keeps the folder of the landscape it replaced
        assertEquals("landscape/village", village.localPath)
        assertEquals("Bundled", village.manifest.name)
        assertTrue(village.manifest.isSealed)
        assertEquals(120f, village.manifest.defaultView.depthInfo!!.nearMeters)
        // farMeters is missing from the input, so 1500 is the value filled in, and the missing
        // parallax info stays null.
        assertEquals(1500f, village.manifest.defaultView.depthInfo!!.farMeters)
        assertNull(village.manifest.defaultView.parallaxInfo)

        assertEquals("landscape/classic", describe(NativeLandscapeIds.ID_LANDSCAPE_CLASSIC).localPath)
        assertEquals("landscape/ocean", describe(NativeLandscapeIds.ID_LANDSCAPE_OCEAN).localPath)

        // IDS holds eleven ids and each counts as native; a photo id made by
        // resolvePhotoLandscapeId does not.
        assertEquals(11, NativeLandscapeIds.IDS.size)
        assertTrue(NativeLandscapeIds.IDS.all { NativeLandscapeIds.isNative(it) })
        assertFalse(NativeLandscapeIds.isNative(LandscapeServer.resolvePhotoLandscapeId("5001")))
        assertEquals("oriental", NativeLandscapeIds.findShortId(NativeLandscapeIds.ID_LANDSCAPE_ORIENTAL))
    }

    @Test
    fun acquiredIdIsRegisteredWithItsName() {
        // doRun only sets the id, so the test checks what the task does after it runs: the id ends
        // up in LandscapeInfoCollection under the name given before start.
        val task = object : AcquireNewLandscapeIdTask() {
            override fun doRun() {
                id = "photo:9001"
            }
        }
        task.landscapeName = "Garden"
        task.start()
        val end = System.currentTimeMillis() + 10_000
        // Waits for the task by draining the main looper every few milliseconds, and fails with
        // IllegalStateException after ten seconds.
        while (!task.isFinished) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertEquals("Garden", LandscapeInfoCollection.get("photo:9001").manifest.name)
    }

    /**
     * The test passes only if setting onFinishCallback and then starting the task throws
     * IllegalStateException.
     */
    @Test(expected = IllegalStateException::class)
    fun replacedFinishCallbackIsRefused() {
        val task = object : AcquireNewLandscapeIdTask() {
            override fun doRun() {
            }
        }
        task.onFinishCallback = Task.FinishListener { }
        task.start()
    }
}
