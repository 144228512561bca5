/*
 * Tests the random-landscape pipeline against a local HTTP stub and an in-memory WorkManager.
 * setUp points DefaultDomain at the stub and replaces the WorkManager singleton with one that has
 * a synchronous executor, an in-memory database and no schedulers. Enqueued work is therefore only
 * stored, and a test runs a worker by building it by hand. The shared random controller is reset
 * to current 5002 with 5003 in its history, and Moscow and Paris are registered, with Moscow
 * current. The tests cover unique scheduling, the worker's choice and downloads, and region
 * exclusion with its retries.
 */
package yo.lib.mp.model.landscape

import android.os.Looper
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.ForegroundUpdater
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.Processor
import androidx.work.impl.Scheduler
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import com.sun.net.httpserver.HttpExchange
import domain.DefaultDomain
import location.LocationInfo
import location.LocationInfos
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.core.system.FileDownloadWorker
import stub.LandscapeServerStub
import stub.LocalServer
import yo.lib.mp.model.YoModel
import java.io.File
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RandomLandscapeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val executor = SynchronousExecutor()
    private val taskExecutor = WorkManagerTaskExecutor(executor)
    private lateinit var workDatabase: WorkDatabase
    private lateinit var baseUrl: String
    /**
     * This controller belongs to the global YoModel, so its state would carry over from test to
     * test without the reset in setUp.
     */
    private val controller = YoModel.landscapeManager.randomController

    @Before
    fun setUp() {
        baseUrl = LandscapeServerStub.install()
        DefaultDomain.serverRoot = baseUrl
        val configuration = Configuration.Builder().setExecutor(executor).build()
        // The third argument asks for a test database, held in memory, so each test starts with no
        // work specs.
        workDatabase = WorkDatabase.create(context, executor, true)
        val schedulers = emptyList<Scheduler>()
        val processor = Processor(context, configuration, taskExecutor, workDatabase, schedulers)
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, taskExecutor, workDatabase, schedulers, processor))
        // The worker must pass over both the current landscape and the one in its history when it
        // picks the next one.
        controller.currentId = LandscapeServer.resolvePhotoLandscapeId("5002")
        controller.historyList.clear()
        controller.historyList.add(LandscapeServer.resolvePhotoLandscapeId("5003"))
        controller.counter = 0
        // The country codes of these locations decide which landscapes count as excluded in the
        // current region.
        LocationInfos.put(LocationInfo("moscow", "ru"))
        LocationInfos.put(LocationInfo("paris", "fr"))
        YoModel.locationManager.currentLocation = "moscow"
    }

    @After
    fun tearDown() {
        DefaultDomain.serverRoot = null
        // Removing the delegate stops the next test from reaching this test's database through
        // WorkManager.getInstance.
        WorkManagerImpl.setDelegate(null)
        YoModel.locationManager.currentLocation = null
    }

    /**
     * Polls the future while draining the main looper, and fails with IllegalStateException after
     * ten seconds.
     */
    private fun <T : Any> await(future: ListenableFuture<T>): T {
        val end = System.currentTimeMillis() + 10_000
        while (!future.isDone) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return future.get()
    }

    /**
     * Builds worker parameters by hand with a random work id. The progress and foreground updaters
     * return futures that are already complete, so a worker that reports progress never waits.
     */
    private fun parameters(input: Data) = WorkerParameters(
        UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0,
        executor, taskExecutor, WorkerFactory.getDefaultWorkerFactory(),
        ProgressUpdater { _, _, _ -> done() }, ForegroundUpdater { _, _, _ -> done() }
    )

    private fun done() = ResolvableFuture.create<Void>().apply { set(null) }

    /**
     * Nothing runs enqueued work, so the test learns which downloads were scheduled by reading the
     * input of every FileDownloadWorker spec in the database.
     */
    private fun fileDownloadInputs(): List<Data> {
        val dao = workDatabase.workSpecDao()
        return dao.getWorkSpecs(dao.getAllWorkSpecIds()).filter { it.workerClassName == FileDownloadWorker::class.java.name }.map { it.input }
    }

    @Test
    fun controllerSchedulesOneUniqueDownload() {
        // The second call replaces the first under the same unique name, leaving one ENQUEUED
        // entry whose initial delay is the later 30 000 ms.
        controller.doScheduleNextDownload(60_000)
        controller.doScheduleNextDownload(30_000)
        val infos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("random_landscape_download").get()
        assertEquals(listOf(WorkInfo.State.ENQUEUED), infos.map { it.state })
        val spec = workDatabase.workSpecDao().getWorkSpec(infos[0].id.toString())
        assertEquals(30_000L, spec.initialDelay)
    }

    @Test
    fun workerPicksANewLandscapeAndDownloadsItsFiles() {
        val worker = DownloadRandomLandscapeWorker(context, parameters(Data.EMPTY))
        assertEquals(ListenableWorker.Result.success(), await(worker.startWork()))

        // 5003 is in the history and 2532 is excluded in this region: the server is asked again
        assertEquals("photo:5001", controller.nextId)
        assertEquals("Lake at dawn", worker.compositeTask.manifest!!.name)
        // The manifest is saved in the cache folder of 5001, and the three file URLs under
        // baseUrl/landscape/l/5001/ are compared sorted because their order is not fixed.
        val dir = LandscapeServer.resolveCachePath("5001")
        assertTrue(File(dir, "landscape.ywlj").isFile)
        val urls = fileDownloadInputs().map { it.getString(FileDownloadWorker.KEY_URL)!! }
        assertEquals(listOf("photo.jpg", "mask.png", "depth_map.jpg").map { "$baseUrl/landscape/l/5001/$it" }.sorted(), urls.sorted())

        // Runs one of the stored download requests by hand to show that it really writes the
        // photo.
        val photo = fileDownloadInputs().first { it.getString(FileDownloadWorker.KEY_URL)!!.endsWith("photo.jpg") }
        assertEquals(ListenableWorker.Result.success(), await(FileDownloadWorker(context, parameters(photo)).startWork()))
        assertTrue(File(dir, "photo.jpg").length() > 0)
    }

    @Test
    fun landscapeExcludedOnlyInAnotherRegionIsTaken() {
        // From Paris, 2532 is not excluded, so the task takes it.
        YoModel.locationManager.currentLocation = "paris"
        val task = DownloadRandomLandscapeManifestTask()
        task.start()
        await(futureOf(task))
        assertEquals("2532", task.landscapeShortId)
    }

    @Test
    fun excludedLandscapeIsNotTakenAfterThreeRetries() {
        // a server that offers only a landscape excluded in this region
        LocalServer.addHandler("/excluded/") { ex: HttpExchange ->
            val path = ex.requestURI.path.removePrefix("/excluded")
            if (path.endsWith("/api/random_landscape")) {
                LocalServer.send(ex, 200, "application/json", """{"id":"2532"}""".toByteArray())
            } else {
                LocalServer.send(ex, 200, "application/octet-stream", File(LocalServer.dataDir, path).readBytes())
            }
        }
        DefaultDomain.serverRoot = "$baseUrl/excluded"
        // An empty history rules out a rejection caused by the history.
        controller.historyList.clear()
        val task = DownloadRandomLandscapeManifestTask()
        task.start()
        await(futureOf(task))
        assertNull(task.landscapeShortId)
        assertNotNull(task.error)
        // Four requests, the first and three retries, all return the excluded id, so the task ends
        // with an error and no id.
        assertEquals(4, LocalServer.requests.count { it.startsWith("GET /excluded/landscape/api/random_landscape") })
    }

    private fun futureOf(task: DownloadRandomLandscapeManifestTask): ListenableFuture<Boolean> {
        val future = ResolvableFuture.create<Boolean>()
        // Turns the task's finish into a future so that await can wait on it the same way it waits
        // on the workers.
        rs.core.task.Task.runWhenFinished(task) { future.set(it) }
        return future
    }
}
