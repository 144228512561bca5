/*
 * Runs one file download as WorkManager work. createRequest packs the url and folder into the
 * request's input data with a connected-network constraint. startWork reads them back, starts a
 * FileDownloadTask and turns its finish into the work's result, and onStopped cancels that task on
 * its own thread. The task field is the only state startWork and onStopped share.
 */
package rs.core.system

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture
import rs.core.file.FileDownloadTask
import rs.core.file.FilePath
import rs.core.log
import rs.core.task.Task

/**
 * Background work that downloads one file into a folder; a failed download is retried on the
 * request's backoff.
 */
class FileDownloadWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    private var task: FileDownloadTask? = null

    override fun startWork(): ListenableFuture<Result> {
        // Missing input throws IllegalStateException before any future is made; both keys come
        // from createRequest.
        val url = checkNotNull(inputData.getString(KEY_URL))
        val dirPath = checkNotNull(inputData.getString(KEY_DIR))
        return CallbackToFutureAdapter.getFuture { completer ->
            val task = FileDownloadTask(url, FilePath(dirPath))
            this.task = task
            task.onFinishCallback = Task.FinishListener {
                log("FileDownloadWorker", "finished, url=$url, error=${task.error}, cancelled=${task.isCancelled}")
                // Cancellation is checked before the error, so a cancelled task reports cancelled
                // even with an error set; an error asks WorkManager to run the work again.
                when {
                    task.isCancelled -> completer.setCancelled()
                    task.error != null -> completer.set(Result.retry())
                    else -> completer.set(Result.success())
                }
            }
            task.start()
            "File download $url"
        }
    }

    override fun onStopped() {
        // The cancel is posted to the task's thread controller and skipped once the task has
        // stopped running; before startWork has made a task, nothing happens.
        val task = task ?: return
        task.threadController.postLambda {
            if (task.isRunning) {
                task.cancel()
            }
        }
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_DIR = "dir"

        /**
         * A request to download [url] into the folder [dirPath] once the network is connected.
         */
        @JvmStatic
        fun createRequest(url: String, dirPath: String): OneTimeWorkRequest.Builder {
            val data = Data.Builder().putString(KEY_URL, url).putString(KEY_DIR, dirPath).build()
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            return OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
                .setInputData(data)
                .setConstraints(constraints)
        }
    }
}
