/*
 * Runs FileDownloadTask, FileDownloadRegistry and FilePurgeManager against a local HTTP server,
 * saving into a temporary folder, with the main looper paused so that pumpUntil and runToEnd drive
 * the work. Two tasks for the same URL must share one master task registered under that URL and
 * cause a single request. A file already in the folder skips the request. A purge task waits for
 * the watched tasks, and only the latest replacement runs.
 */
package rs.core.file

import app.download.pumpUntil
import app.download.runToEnd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import rs.core.task.CallbackTask
import rs.core.task.NoopTask
import stub.LocalServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class FileDownloadTaskTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var base: String

    @Before
    fun setUp() {
        base = LocalServer.start()
    }

    @Test
    fun twoTasksForOneUrlShareOneDownload() {
        // The nanoTime query keeps the URL unique, so neither the registry nor the server's
        // request log holds an entry for it from another test.
        val url = "$base/files/hello.txt?shared=" + System.nanoTime()
        val dir = FilePath(folder.root.path)
        val first = FileDownloadTask(url, dir)
        val second = FileDownloadTask(url, dir)
        first.start()
        second.start()
        assertSame(first.masterTask, second.masterTask)
        assertSame(first.masterTask, FileDownloadRegistry.getTask(url))
        pumpUntil { first.isFinished && second.isFinished }
        assertTrue(first.isSuccess && second.isSuccess)
        assertTrue(first.wasDownloaded)
        assertEquals(File(folder.root, "hello.txt").absolutePath, second.resultFile!!.path)
        assertEquals("Hello from the local server.\n", File(folder.root, "hello.txt").readText())
        assertEquals(1, LocalServer.requests.count { it.endsWith(url.removePrefix(base)) })
        // The registry entry is gone once the shared download has ended.
        assertNull(FileDownloadRegistry.getTask(url))
    }

    @Test
    fun aFileAlreadyInTheFolderIsUsedWithoutARequest() {
        File(folder.root, "kept.txt").writeText("local")
        val task = FileDownloadTask("$base/files/kept.txt", FilePath(folder.root.path)).runToEnd()
        assertTrue(task.isSuccess)
        assertFalse(task.wasDownloaded)
        assertEquals(File(folder.root, "kept.txt").absolutePath, task.resultFile!!.path)
        assertEquals(0, LocalServer.requestCount("/files/kept.txt"))
    }

    @Test
    fun purgeRunsOnceTheWatchedTasksHaveEnded() {
        val watched = NoopTask()
        watched.start()
        FilePurgeManager.watchTask(watched)
        var runs = 0
        // Adding 10 marks a run of the replaced purge, so a final count of exactly 1 shows that
        // only the last purge ran, and only once.
        val replaced = CallbackTask { runs += 10 }
        FilePurgeManager.replacePurgeTask(replaced)
        val purge = CallbackTask { runs++ }
        FilePurgeManager.replacePurgeTask(purge)
        assertEquals(0, runs)
        watched.done()
        pumpUntil { purge.isFinished }
        assertEquals(1, runs)
        assertTrue(replaced.isCancelled)
        // the watcher keeps no listener of the replaced purges
        assertFalse(FilePurgeManager.watcher.onFinishSignal.hasListeners())
    }
}
