/*
 * Tests LandscapeShowcaseRepository: downloading the showcase from the stub server, marking
 * premium landscapes, saving to a SQLDelight database, reading from that cache and checking the
 * version only. setUp points DefaultDomain at the stub and installs an AppDatabase over a new
 * in-memory SQLite driver. The request counts of LocalServer are read as differences from values
 * taken before each step. Saving runs after the load finishes, so the tests wait on the database
 * rows instead of assuming they are there.
 */
package yo.lib.mp.model.landscape.showcase

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import database.AppDatabase
import domain.DefaultDomain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rs.core.task.Task
import stub.LandscapeServerStub
import stub.LocalServer
import yo.lib.mp.model.landscape.LandscapeInfoCollection

@RunWith(RobolectricTestRunner::class)
class LandscapeShowcaseRepositoryTest {
    private lateinit var baseUrl: String
    /**
     * A null name gives an in-memory database, made anew with each test instance.
     */
    private val driver = AndroidSqliteDriver(AppDatabase.Schema, RuntimeEnvironment.getApplication(), null)

    @Before
    fun setUp() {
        baseUrl = LandscapeServerStub.install()
        DefaultDomain.serverRoot = baseUrl
        AppDatabase.instance = AppDatabase(driver)
    }

    @After
    fun tearDown() {
        DefaultDomain.serverRoot = null
        AppDatabase.instance = null
    }

    /**
     * Drains the main looper until the condition holds, and fails with IllegalStateException after
     * ten seconds.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Listens only for this one load and removes the listener afterwards, so a later load on the
     * same repository does not overwrite the local variable. The finished task is returned for its
     * success or error.
     */
    private fun load(repository: LandscapeShowcaseRepository, force: Boolean = false): Task {
        var finished: Task? = null
        val listener: (Task) -> Unit = { finished = it }
        repository.onShowcaseLoadFinished.addListener(listener)
        repository.requestLoadShowcaseTask(force)
        waitFor { finished != null }
        repository.onShowcaseLoadFinished.removeListener(listener)
        return finished!!
    }

    /**
     * Null when no showcase row is stored; singleOrNull also gives null if there were more than
     * one row.
     */
    private fun storedShowcase() = AppDatabase.database().showcaseQueries().getShowcase().executeAsList().singleOrNull()

    /**
     * The two counts tell a full download apart from a version-only check by the exact request
     * line.
     */
    private fun showcaseRequests() = LocalServer.requests.count { it == "GET /landscape/api/showcase" }

    private fun versionRequests() = LocalServer.requests.count { it == "GET /landscape/api/showcase?version_only=true" }

    @Test
    fun loadDownloadsMarksPremiumSavesThenUsesTheCache() {
        val downloads = showcaseRequests()
        val repository = LandscapeShowcaseRepository()
        assertTrue(load(repository).isSuccess)
        assertEquals(downloads + 1, showcaseRequests())

        // premium only in a premium group: the first landscape of a group is free unless marked
        assertFalse(LandscapeInfoCollection.get("photo:5001").serverInfo!!.premium)
        assertTrue(LandscapeInfoCollection.get("photo:5002").serverInfo!!.premium)
        assertFalse(LandscapeInfoCollection.get("photo:5003").serverInfo!!.premium)
        assertFalse(LandscapeInfoCollection.get("photo:5004").serverInfo!!.premium)

        // Both the showcase row and its two groups are written after the load has reported, hence
        // the two waits.
        waitFor { storedShowcase() != null }
        waitFor { AppDatabase.database().groupQueries().getGroups().executeAsList().size == 2 }
        assertEquals(2L, storedShowcase()!!.groupCount)

        // a new repository reads the cache and, its version check not due, asks the server nothing
        val versions = versionRequests()
        // A new repository reads the rows saved above and gets groups 1 and 2, with no new
        // download and no version check.
        val cached = LandscapeShowcaseRepository()
        assertTrue(load(cached).isSuccess)
        assertEquals(listOf(1L, 2L), cached.showcaseModel.groups.map { it.groupId })
        assertEquals(downloads + 1, showcaseRequests())
        assertEquals(versions, versionRequests())

        // a forced check asks for the version only; an unchanged version downloads nothing
        assertTrue(load(cached, true).isSuccess)
        assertEquals(versions + 1, versionRequests())
        assertEquals(downloads + 1, showcaseRequests())
    }

    @Test
    fun serverErrorLeavesTheCacheAsItWas() {
        val repository = LandscapeShowcaseRepository()
        assertTrue(load(repository).isSuccess)
        waitFor { storedShowcase() != null }
        val saved = storedShowcase()

        // Pointing the domain at a path the stub does not serve makes the forced load fail.
        DefaultDomain.serverRoot = "$baseUrl/missing"
        val task = load(repository, true)
        assertNotNull(task.error)
        // The idle and the pause give any late save time to happen before the stored row is
        // compared with the one saved before.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
        assertEquals(saved, storedShowcase())
    }

    @Test
    fun failedFirstLoadThenALoadDownloadsOnce() {
        DefaultDomain.serverRoot = "$baseUrl/missing"
        val repository = LandscapeShowcaseRepository()
        // A failed first load leaves nothing in the database.
        assertNotNull(load(repository).error)
        assertNull(storedShowcase())

        DefaultDomain.serverRoot = baseUrl
        val downloads = showcaseRequests()
        assertTrue(load(repository).isSuccess)
        // The pause and idle let a second, duplicate download reach the server before the requests
        // are counted.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(downloads + 1, showcaseRequests())
    }

    @Test
    fun aFailedReadOfTheGroupsEndsTheReadInItsError() {
        // A showcase row is inserted directly and then the group table is dropped, so reading the
        // groups must fail.
        AppDatabase.database().showcaseQueries().insertOrReplaceShowcase(1, "2026-12-02T10:00:00Z", 1, 0, 0, null)
        driver.execute(null, "DROP TABLE landscape_group", 0)
        val repository = LandscapeShowcaseRepository()
        var read: Task? = null
        repository.onReadShowcaseFinished.addListener { read = it }
        repository.readShowcaseDatabase()
        waitFor { read != null }
        assertNotNull(read!!.error)
        // The error from the group read ends the read, and the model stays not loaded.
        assertFalse(repository.showcaseModel.isLoaded())
    }

    @Test
    fun showcaseWithNoGroupsIsSaved() {
        // A handler under the /empty prefix returns a showcase with zero groups, and the row must
        // still be saved with groupCount 0.
        LocalServer.addHandler("/empty/landscape/api/showcase") { ex ->
            LocalServer.send(ex, 200, "application/json", """{"versionTimestamp":"2026-12-02T10:00:00Z","totalGroupCount":0,"groups":[]}""".toByteArray())
        }
        DefaultDomain.serverRoot = "$baseUrl/empty"
        val repository = LandscapeShowcaseRepository()
        assertTrue(load(repository).isSuccess)
        waitFor { storedShowcase() != null }
        assertEquals(0L, storedShowcase()!!.groupCount)
    }
}
