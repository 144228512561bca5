/*
 * Maps each URL to the master task currently resolving it, so client tasks for one URL share a
 * single master; every access must happen on the UI thread.
 */
package rs.core.file

import app.AppContext

object FileDownloadRegistry {
    private val cache = HashMap<String, FileDownloadMasterTask>()

    fun getTask(url: String): FileDownloadMasterTask? {
        AppContext.uiThread().assertThread()
        return cache[url]
    }

    fun removeTask(task: FileDownloadMasterTask) {
        AppContext.uiThread().assertThread()
        cache.remove(task.url)
    }

    fun addTask(task: FileDownloadMasterTask) {
        AppContext.uiThread().assertThread()
        cache[task.url] = task
    }
}
