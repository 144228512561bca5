package rs.core.file

import app.download.runToEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.LooperMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TextDiskTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun saveReplacesTheFileAtomicallyAndLoadReadsItBack() {
        val path = File(folder.root, "a.txt").path
        File(path).writeText("old")
        val save = FileTaskFactory.createSaveTask(path, "new text").runToEnd()
        assertTrue(save.isSuccess)
        assertFalse(File("$path.newFile").exists())
        assertFalse(File("$path.oldFile").exists())
        val load = FileTaskFactory.createLoadTask(path).runToEnd()
        assertTrue(load.isSuccess)
        assertEquals("new text", load.text)
    }

    @Test
    fun loadReadsCacheAndAssetPaths() {
        val cacheDir = RuntimeEnvironment.getApplication().cacheDir
        File(cacheDir, "c.txt").writeText("cached")
        assertEquals("cached", FileTaskFactory.createLoadTask("cache://c.txt").runToEnd().text)
        // The expected text is read from the source tree, so this relies on the test's working
        // directory being the module root.
        val atlas = File("src/main/assets/dog/dog.atlas").readText()
        assertEquals(atlas, FileTaskFactory.createLoadTask("assets://dog/dog.atlas").runToEnd().text)
        val asset = FileTaskFactory.createLoadTask("assets://missing/none.txt").runToEnd()
        assertEquals("error", asset.error!!.id)
    }

    @Test
    fun aMissingFileFailsUnlessOptional() {
        val path = File(folder.root, "none.txt").path
        assertEquals("error", FileTaskFactory.createLoadTask(path).runToEnd().error!!.id)
        val optional = FileTaskFactory.createLoadTask(path)
        // An optional load of a missing file counts as a success and leaves text null instead of
        // setting an error.
        optional.isOptional = true
        optional.runToEnd()
        assertTrue(optional.isSuccess)
        assertNull(optional.text)
    }
}
