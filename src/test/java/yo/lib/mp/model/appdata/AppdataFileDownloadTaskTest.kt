/*
 * Runs AppdataFileDownloadTask against a stub landscape server and an AppDatabase on an Android
 * SQLite driver, with the clock fixed through TimeUtils. waitFor polls a condition, pumping the
 * main looper, for up to 10 s of real time. expiration reads a file's expiry text straight from
 * the database. The test checks where the file lands and that its expiry is the fixed time plus
 * the texture age.
 */
package yo.lib.mp.model.appdata

import android.os.Looper
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.localtime.TimeUtils
import database.AppDatabase
import domain.DefaultDomain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.core.file.FileLocations
import stub.LandscapeServerStub
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppdataFileDownloadTaskTest {
    private val driver = AndroidSqliteDriver(AppDatabase.Schema, RuntimeEnvironment.getApplication(), null)

    @Before
    fun setUp() {
        DefaultDomain.serverRoot = LandscapeServerStub.install()
        AppDatabase.instance = AppDatabase(driver)
    }

    @After
    fun tearDown() {
        // The globals and time override are cleared so that no later test sees this stub server or
        // database.
        DefaultDomain.serverRoot = null
        AppDatabase.instance = null
        TimeUtils.setOverrideTime(0L)
    }

    private fun waitFor(condition: () -> Boolean) {
        // The deadline uses real time, because the work may finish off the main looper; the 5 ms
        // sleep gives it that time.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Returns null when no row has the path; the one parameter is bound at index 0.
     */
    private fun expiration(path: String): String? = driver.executeQuery(
        null, "SELECT expiration_gmt FROM appdata_file WHERE path = ?",
        { cursor -> QueryResult.Value(if (cursor.next().value) cursor.getString(0) else null) }, 1
    ) { bindString(0, path) }.value

    @Test
    fun downloadsIntoItsFolderAndRecordsTheExpiry() {
        val now = TimeUtils.makeTime(2026, 11, 12, 10, 30)
        TimeUtils.setOverrideTime(now)
        val task = AppdataFileDownloadTask("water/normal.png", AppdataRepository.TEXTURE_EXPIRATION_AGE_MS)
        task.start()
        waitFor { task.isFinished }
        assertTrue(task.isSuccess)
        // The folder takes the whole path and the file only its last segment.
        assertTrue(File(FileLocations.rootDir, "appdata/water/normal.png/normal.png").length() > 0)

        // The expiry row may be written after the task reports finished, hence the second wait.
        waitFor { expiration("water/normal.png") != null }
        assertEquals(now + AppdataRepository.TEXTURE_EXPIRATION_AGE_MS, TimeUtils.parseDateTimeToMillis(expiration("water/normal.png")))
    }
}
