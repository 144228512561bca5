/*
 * Schedules the next random-landscape download as a WorkManager one-time request built by
 * DownloadRandomLandscapeWorker, after the given delay in milliseconds. The request is enqueued as
 * unique work with REPLACE, so a new schedule supersedes any pending one under the same tag. It
 * must run on the app scheduler thread, and nothing is enqueued while the work-manager feature
 * flag is off.
 */
package yo.lib.mp.model.landscape

import app.AppContext
import app.core.ContextProvider
import features.FeatureFlags
import androidx.work.BackoffPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import rs.core.MpLogger
import yo.lib.mp.model.LandscapeManager
import java.util.concurrent.TimeUnit

class AndroidRandomLandscapeController(manager: LandscapeManager): RandomLandscapeController(manager) {

    override fun doScheduleNextDownload(delay: Long) {
        AppContext.scheduler.assertThread()
        val builder = DownloadRandomLandscapeWorker.createRequestBuilder()
        // When MpLogger.rd is set, the one-hour linear backoff from createRequestBuilder is
        // replaced by a 10-second one.
        if (MpLogger.rd) {
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
        }

        builder.setInitialDelay(delay, TimeUnit.MILLISECONDS)
        val app = ContextProvider.getContext()
        val workScheduler = WorkManager.getInstance(app)

        if (FeatureFlags.isWorkManagerEnabled) {
            workScheduler.beginUniqueWork(TAG, ExistingWorkPolicy.REPLACE, builder.build()).enqueue()
        }
    }

    companion object {
        private const val TAG = "random_landscape_download"
    }
}
