/*
 * Runs DownloadRandomLandscapeManifestTask as a WorkManager job and maps its outcome to a work
 * result. A cancelled task cancels the future, an error asks for a retry, and success enqueues one
 * file-download request per entry in downloadPairs before reporting success. onStopped cancels a
 * running task on the app scheduler. The companion builds the request that the controller
 * schedules: it needs a connected network and backs off linearly by one hour.
 */
package yo.lib.mp.model.landscape

import app.AppContext
import app.core.ContextProvider
import logging.ErrorLogger
import features.FeatureFlags
import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import rs.core.MpLogger
import rs.core.file.UrlAndDir
import rs.core.log
import rs.core.system.FileDownloadWorker
import rs.core.task.Task
import java.util.concurrent.TimeUnit

class DownloadRandomLandscapeWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    /**
     * Set in startWork. onStopped checks isInitialized because it may run before startWork has
     * assigned it.
     */
    lateinit var compositeTask: DownloadRandomLandscapeManifestTask

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture() { completer ->
            log("random-landscape DownloadRandomLandscapeWorker.startWork()")
            val compositeTask = DownloadRandomLandscapeManifestTask()
            this.compositeTask = compositeTask

            compositeTask.onFinishCallback = Task.FinishListener {
                val task = compositeTask
                if (!task.isSuccess) {
                    val error = task.error
                    val cancelled = task.isCancelled
                    log("random-landscape error=$error, cancelled=$cancelled")
                }
                if (task.isCancelled) {
                    completer.setCancelled()
                } else if (task.error != null) {
                    // A retry lets WorkManager run the worker again under the request's backoff
                    // criteria.
                    completer.set(Result.retry())
                } else {

                    onManifestLoadDone()
                    completer.set(Result.success())
                }

            }
            // An exception while starting is logged and reported as failure, which is not retried.
            try {
                compositeTask.start()
            } catch (e: Exception) {
                ErrorLogger.logError(e)
                completer.set(Result.failure())
            }
            "Random landscape download"
        }
    }

    override fun onStopped() {
        // Cancellation is posted to the app scheduler instead of running on the thread that calls
        // onStopped.
        AppContext.scheduler.postLambda {
            if (!this::compositeTask.isInitialized) return@postLambda
            val task = compositeTask
            if (task.isRunning) {
                task.cancel()
            }
        }
    }

    private fun onManifestLoadDone() {
        val landscapeId = checkNotNull(compositeTask.landscapeShortId)
        val downloadPairs = checkNotNull(compositeTask.downloadPairs)
        val list = ArrayList<OneTimeWorkRequest>()
        for (pair in downloadPairs) {
            list.add(createFileDownloadRequest(pair))
        }
        val app = ContextProvider.getContext()
        if (FeatureFlags.isWorkManagerEnabled) {
            // With the flag off, nothing is enqueued, yet the count is still logged and the worker
            // reports success. For example, four pairs give four requests enqueued together.
            WorkManager.getInstance(app).beginWith(list).enqueue()
        }

        log("enqueue landscape file downloads, landscapeId=$landscapeId, requests.size=${list.size}")
    }

    private fun createFileDownloadRequest(urlAndDir: UrlAndDir): OneTimeWorkRequest {
        val builder = FileDownloadWorker.createRequest(urlAndDir.url, urlAndDir.dir.path)
        builder.setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
        if (MpLogger.rd) {
            // The second backoff call replaces the one-hour setting with 10 seconds.
            builder.setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
        }
        return builder.build()
    }

    companion object {

        fun createRequestBuilder(): OneTimeWorkRequest.Builder {
            // The input data is empty, since the worker reads nothing from it.
            val payload = Data.Builder().build()
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val builder = OneTimeWorkRequest.Builder(DownloadRandomLandscapeWorker::class.java)
            builder.setConstraints(constraints).setInputData(payload).setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.HOURS)
            return builder
        }
    }
}
