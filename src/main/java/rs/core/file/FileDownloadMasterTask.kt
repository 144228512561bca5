/*
 * Resolves one URL to a local file for any number of client tasks. On init it registers itself
 * under its URL, reuses a file already present in dir or extraLoadDir, and otherwise adds a
 * download task as its child. When it finishes, it unregisters and marks wasDownloaded if a
 * download was attempted. On a successful download it also takes the download's result file and
 * calls onResultReady. Callers set url and dir through bindClientTask, plus extraLoadDir, manual
 * and domainUrlProvider, before it starts, because doInit reads them.
 */
package rs.core.file

import download.DomainUrlProvider
import app.download.DownloadTask
import app.download.RequestFactory
import app.download.UrlUtils
import app.AppContext
import app.BuildConfig
import rs.core.formatStackTrace
import rs.core.severe
import rs.core.task.CompositeTask
import rs.core.task.TaskEvent

open class FileDownloadMasterTask : CompositeTask() {
    var manual = false
    var domainUrlProvider: DomainUrlProvider? = null
    /**
     * Stack captured at construction; debug builds print it when a second master starts
     * downloading the same URL.
     */
    private val createTrace: Exception
    private var loadTask: DownloadTask? = null
    var resultFile: FilePath? = null
        private set
    var wasDownloaded = false
        private set
    lateinit var url: String
    lateinit var dir: FilePath
    var extraLoadDir: FilePath? = null

    init {
        AppContext.uiThread().assertThread()
        createTrace = Exception()
        userCanRetryAfterError = true
    }

    fun bindClientTask(clientTask: FileDownloadTask) {
        this.url = clientTask.url
        this.dir = clientTask.dir
        name = "FileDownloadMasterTask, url=" + this.url
    }

    /**
     * Checks dir first, then extraLoadDir, under the file name UrlUtils derives from the URL; the
     * first hit becomes resultFile.
     */
    protected open fun findExistingFile(): Boolean {
        val localName = checkNotNull(UrlUtils.fileNameFromUri(url))
        val localFile = FilePath(dir.path, localName)
        if (localFile.exists()) {
            resultFile = localFile
            return true
        }
        val extraLoadDir = extraLoadDir
        if (extraLoadDir != null) {
            val file = FilePath(extraLoadDir.path, localName)
            if (file.exists()) {
                resultFile = file
                return true
            }
        }
        return false
    }

    open fun onResultReady() {}

    override fun doFinish(event: TaskEvent) {
        super.doFinish(event)
        FileDownloadRegistry.removeTask(this)
        // loadTask is set only when no local file was found, so a reused file leaves wasDownloaded
        // false.
        if (loadTask != null) {
            wasDownloaded = true
            if (loadTask!!.isSuccess) {
                resultFile = checkNotNull(loadTask!!.resultFile)
                onResultReady()
            }
        }
        if (BuildConfig.DEBUG) {
            pendingTasks.remove(url)
        }
    }

    protected override fun doInit() {
        FileDownloadRegistry.addTask(this)

        if (findExistingFile()) {
            done()
            return
        }

        if (BuildConfig.DEBUG) {
            val url = url
            val pendingTask = pendingTasks[url]
            if (pendingTask != null) {
                severe(
                    """
                        BETA. FileDownloadMasterTask.doStart(), file is already being downloaded
                        url=$url, createTrace...
                        ${formatStackTrace(createTrace)}, pendingTask.createTrace...
                        ${formatStackTrace(pendingTask.createTrace)}
                        """.trimIndent()
                )
            }
            pendingTasks[url] = this
        }
        // Options are copied into the download before it is added, so changing them on this task
        // after init does not reach the download.
        loadTask = RequestFactory.createDownloadTask(url, dir.path).also {
            it.manual = manual
            it.userCanRetryAfterError = userCanRetryAfterError
            it.domainUrlProvider = domainUrlProvider
        }
        loadTask?.let {
            add(it)
        }
    }

    override fun toString(): String {
        var url = url
        // Image URLs are shortened to their last segment, e.g. "x/y/a.png" becomes "a.png".
        if (url.endsWith(".png") || url.endsWith(".jpg")) {
            url = url.substring(url.lastIndexOf("/") + 1)
        }
        return super.toString() + ", resource=" + url
    }

    fun interface MasterTaskBuilder {
        fun create(): FileDownloadMasterTask
    }

    companion object {
        private val pendingTasks = HashMap<String, FileDownloadMasterTask>()
    }
}
