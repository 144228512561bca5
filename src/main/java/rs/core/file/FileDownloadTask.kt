/*
 * Fetches a URL into dir through a shared master task. On start it looks up the registry's master
 * for the URL or builds one, subscribes to its progress, error and finish signals, and starts it
 * if it is not running. Progress is mirrored from the master. The master's finish becomes this
 * task's cancel, error or done, with resultFile and wasDownloaded copied over. The listeners are
 * removed again in doFinish.
 */
package rs.core.file

import download.DomainUrlProvider
import app.download.UrlUtils
import app.AppContext
import rs.core.event.Event
import rs.core.event.EventListener
import rs.core.task.Task
import rs.core.task.TaskEvent

/**
 * Call from the UI thread.
 */
open class FileDownloadTask : Task {

    lateinit var url: String
    val dir: FilePath
    var wasDownloaded = false
    @JvmField
    var extraLoadDir: FilePath? = null
    var resultFile: FilePath? = null
    @JvmField
    var manual = false
    var domainUrlProvider : DomainUrlProvider? = null
    var masterTask : FileDownloadMasterTask? = null
    /**
     * The default builder copies domainUrlProvider into a fresh master; replace it before start to
     * supply a subclass.
     */
    var builder = FileDownloadMasterTask.MasterTaskBuilder { createMasterTask(this) }

    private val onMasterProgress = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            val r = checkNotNull(masterTask)
            progress(r.units, r.totalUnits)
        }
    }

    private val onMasterError: (TaskEvent) -> Unit = {
        handleMasterError(it)
    }

    private val onMasterFinish: (TaskEvent) -> Unit = {
        handleMasterFinished(it)
    }

    constructor(url: String, dir: FilePath) : super() {
        this.url = url
        this.dir = dir
    }

    constructor(dir: FilePath) : super() {
        this.dir = dir
    }

    private fun handleMasterError(e: TaskEvent) {
        retranslateOnError(e)
    }

    var localUrl: String? = null
        private set

    private fun handleMasterFinished(event: TaskEvent) {
        val masterTask = checkNotNull(masterTask)
        wasDownloaded = masterTask.wasDownloaded
        // Cancellation is checked before error, so a cancelled master cancels the client even if
        // it also holds an error.
        if (masterTask.isCancelled) {
            cancel()
            return
        }
        val error = masterTask.error
        if (error != null) {
            errorFinish(error)
            return
        }
        resultFile = masterTask.resultFile
        done()
    }

    override fun doFinish(event: TaskEvent) {
        masterTask?.let {
            it.onProgressSignal.remove(onMasterProgress)
            it.onErrorSignal.remove(onMasterError)
            it.onFinishSignal.remove(onMasterFinish)
        }
    }

    override fun doStart() {
        AppContext.uiThread().assertThread()

        val localName = checkNotNull(UrlUtils.fileNameFromUri(url))
        localUrl = "file://" + FilePath(dir.path, localName).path
        var masterTask = FileDownloadRegistry.getTask(url)
        this.masterTask = masterTask
        if (masterTask == null) {
            masterTask = builder.create()
            // bindClientTask copies url and dir, so the dir check below always passes for a master
            // built here.
            masterTask!!.bindClientTask(this)
            masterTask!!.extraLoadDir = extraLoadDir
            this.masterTask = masterTask
            masterTask!!.manual = manual
        } else {
            // A master that already failed has its error event passed on here, and the listeners
            // are still attached below.
            if (masterTask.error != null) {
                val errorEvent = masterTask.errorEvent
                errorEvent ?: throw IllegalStateException( "errorEvent is null" + ", error=" + error + ", task=" + masterTask)

                retranslateOnError(errorEvent)
            } else if (masterTask.isFinished) {
                val errorText = "masterTask is finished, url=" + masterTask.url
                throw IllegalStateException(errorText)
            }
        }

        // A URL is shared only between clients using the same dir; a second dir for a URL already
        // in progress throws.
        if (masterTask.dir.path == dir.path) {
            masterTask.onProgressSignal.add(onMasterProgress)
            masterTask.onErrorSignal.add(onMasterError)
            masterTask.onFinishSignal.add(onMasterFinish)

            if (!masterTask.isRunning) {
                masterTask.start()
            }
        } else {
            val errorText = "cache paths mismatch, uri=" + this.url + ", dir=" + this.dir + ", masterTask.dir=" + masterTask.dir
            throw IllegalStateException(errorText)
        }
    }

    private fun createMasterTask(clientTask: FileDownloadTask): FileDownloadMasterTask {
        val task = FileDownloadMasterTask()
        task.domainUrlProvider = clientTask.domainUrlProvider
        return task
    }

    init {
        AppContext.uiThread().assertThread()
    }
}
