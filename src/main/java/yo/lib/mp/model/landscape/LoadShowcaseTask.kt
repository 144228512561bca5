/*
 * Makes sure the repository holds a landscape showcase, loading it first from the local cache and
 * then, when needed, from the server. doInit refuses to start while another instance is running
 * and calls read, which either goes straight to afterRead or waits for the repository's cache-read
 * signal while a NoopTask child holds the task open. afterRead downloads the full showcase when
 * nothing is loaded, and otherwise fetches only the version timestamp when the check has timed out
 * or is forced. A timestamp that differs from the local one triggers a full download. Downloads
 * run as child tasks, results reach afterDownload or afterVersionDownload, and a save is written
 * in doFinish when one of them marks it required. When isUsingMockShowcase and MpLogger.rd are
 * both set, a bundled asset file replaces each server request and its result is posted through the
 * thread controller.
 */
package yo.lib.mp.model.landscape

import rs.core.MpLogger
import rs.core.RsError
import rs.core.file.FileTaskFactory
import rs.core.file.TextLoadTask
import rs.core.json.JsonDownloadTask
import rs.core.json.JsonHelper
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.NoopTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import app.locale.LocalizedStrings
import logging.ErrorLogger
import arena.ArenaContext
import app.AppContext
import kotlinx.serialization.json.JsonObject
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository
import yo.lib.mp.model.landscape.showcase.ServerShowcaseModel
import yo.lib.mp.model.landscape.showcase.ServerShowcaseVersionModel
import yo.lib.mp.model.landscape.showcase.ShowcaseResponseWrapper

class LoadShowcaseTask(private val repository: LandscapeShowcaseRepository) : CompositeTask() {
    /**
     * When true, afterRead checks the server version even before the version check times out, so
     * it must be set before the task starts.
     */
    var forceVersionCheck = false
    /**
     * Set by afterDownload and by a matching version check; doFinish starts repository.writeAsync
     * only when it is set.
     */
    private var isSaveRequired: Boolean = false
    private var isUsingMockShowcase = false

    companion object {

        @JvmField
        var ourShowcaseIntroductionVersionCode: Int = 0
        const val LOG_TAG: String = "LoadShowcaseTask"
        /**
         * Shared by all instances: doInit sets it and doFinish clears it, so starting a second
         * task before the first finishes throws "Already running".
         */
        private var ourAssertIsRunning = false

        /**
         * Same endpoint as buildShowcaseUrl plus version_only=true; handleDownloadFinish parses
         * the response as a ServerShowcaseVersionModel and reads only its versionTimestamp.
         */
        fun buildCheckVersionUrl(): String {
            val builder = StringBuilder(LandscapeServer.getServerUrl() + "/api/showcase")
                .append("?version_only=true")
            val result = builder.toString()
            return result
        }

        fun buildShowcaseUrl(): String {
            val builder = StringBuilder(LandscapeServer.getServerUrl() + "/api/showcase")
            val result = builder.toString()
            return result
        }
    }

    /**
     * Merges both the raw JSON text and the parsed model into the repository model and refreshes
     * per-landscape server info. It stamps the check time so that afterRead skips the version
     * check until it times out again.
     */
    internal fun afterDownload(wrapper: ShowcaseResponseWrapper) {
        ArenaContext.assertThread()
        val model = repository.showcaseModel
        model.updateWithServerJson(wrapper.json, wrapper.serverShowcase)
        updateLandscapeServerInfos(wrapper.serverShowcase)
        model.setVersionCheckTimestamp(AppContext.currentTime())
        isSaveRequired = true
    }

    /**
     * Walks every group and every landscape in it, finds or creates the LandscapeInfo and its
     * ServerLandscapeInfo for the resolved id, and sets the premium flag.
     */
    private fun updateLandscapeServerInfos(model: ServerShowcaseModel) {
        val groups = model.groups
        val groupIterator = groups.iterator()
        while (groupIterator.hasNext()) {
            val groupModel = groupIterator.next()
            val landscapes = groupModel.landscapes
            var index = 0
            val landscapeIterator = landscapes.iterator()
            while (landscapeIterator.hasNext()) {
                val landscapeModel = landscapeIterator.next()
                // The position restarts at 0 for each group and is used only to choose the default
                // premium value.
                val landscapeIndex = index++
                val id = landscapeModel.id
                val landscapeId = LandscapeServer.resolvePhotoLandscapeId(id.toString())
                var info = LandscapeInfoCollection.getOrNull(landscapeId)
                if (info == null) {
                    info = LandscapeInfo(landscapeId)
                }
                var serverInfo = info.serverInfo
                if (serverInfo == null) {
                    serverInfo = ServerLandscapeInfo()
                }
                // Without an explicit flag, every landscape but the first one of a group is premium
                var premiumValue = landscapeModel.isPremium
                if (premiumValue == null) {
                    premiumValue = landscapeIndex > 0
                }
                // Premium also needs the group to be premium. For example, a landscape at index 2
                // with no flag defaults to true, but in a non-premium group it ends up false.
                serverInfo.premium = premiumValue && groupModel.isPremium
                info.serverInfo = serverInfo
                // An info that is already in the collection keeps its instance and is only
                // updated; only one created above is put.
                if (LandscapeInfoCollection.getOrNull(landscapeId) == null) {
                    LandscapeInfoCollection.put(info)
                }
                // Runs for every landscape, new or existing, after serverInfo is assigned.
                info.invalidateAll()
                info.apply()
            }
        }
    }

    /**
     * Decision point once the cache read is done: a full download when nothing is loaded, a
     * version check when it has timed out or is forced, and otherwise no child is added and the
     * cached model stays as it is.
     */
    private fun afterRead() {
        ArenaContext.assertThread()
        val showcaseModel = repository.showcaseModel
        if (!showcaseModel.isLoaded()) {
            downloadShowcase()
            return
        }
        if (showcaseModel.isVersionCheckTimedOut() || forceVersionCheck) {
            downloadShowcaseTimestamp()
        }
    }

    /**
     * A plain string compare. For example, server "B" against local "A" starts a full download,
     * while equal values only refresh the check time and mark a save, which resets the timeout.
     */
    private fun afterVersionDownload(versionTimestamp: String) {
        ArenaContext.assertThread()
        val showcaseModel = repository.showcaseModel
        log("LoadShowcaseTask", "afterVersionDownload: server=" + versionTimestamp + ", local=" + showcaseModel.serverModel.versionTimestamp)
        if (versionTimestamp != showcaseModel.serverModel.versionTimestamp) {
            downloadShowcase()
            return
        }
        showcaseModel.setVersionCheckTimestamp(AppContext.currentTime())
        isSaveRequired = true
    }

    private fun createShowcaseDownloadTask(): Task {
        if (isUsingMockShowcase && MpLogger.rd) {
            var urlTask = FileTaskFactory.createLoadTask("assets://showcase/showcase.json")
            urlTask.onFinishSignal.addListener { AppContext.getThreadController().postLambda { handleMockShowcaseLoaded(urlTask) } }
            return urlTask
        }
        var urlTask = JsonDownloadTask(buildShowcaseUrl(), true)
        // A cancelled download is ignored. A transport error, or a response that is not a JSON
        // object, ends the whole task through errorFinish with "showcaseDownloadError".
        urlTask.onFinishCallback = object : Task.FinishCallback {
            override fun onFinish(event: TaskEvent) {
                if (urlTask.isCancelled()) {
                    return
                }
                val jsonObject = urlTask.getJsonObject()
                val isError = urlTask.error != null || jsonObject == null
                log("LoadShowcaseTask", "showcaseDownload: success=" + !isError)
                if (isError) {
                    val json = urlTask.json
                    if (json != null) {
                        // The raw text is logged only when the body parsed as JSON but is not an
                        // object; a failure with no parsed JSON goes straight to errorFinish.
                        if (json !is JsonObject) {
                            ErrorLogger.setParam("json", urlTask.text)
                            ErrorLogger.logError(IllegalStateException("Invalid json response"))
                        }
                    }
                    this@LoadShowcaseTask.errorFinish(RsError("showcaseDownloadError", LocalizedStrings.getString("Error")))
                    return
                }
                // jsonObject is non-null here because isError was false.
                var showcaseModel = ServerShowcaseModel.fromJson(checkNotNull(jsonObject))
                // The raw text travels with the parsed model because updateWithServerJson takes
                // both.
                val wraper = ShowcaseResponseWrapper(checkNotNull(urlTask.text), showcaseModel)
                this@LoadShowcaseTask.afterDownload(wraper)
            }
        }
        return urlTask
    }

    private fun downloadShowcase() {
        ArenaContext.assertThread()
        add(createShowcaseDownloadTask())
    }

    /**
     * Adds a child that fetches only the version timestamp; its handler then either refreshes the
     * check time or starts a full download.
     */
    private fun downloadShowcaseTimestamp() {
        log("LoadShowcaseTask", "downloadVersion")
        var task: Task? = null
        ArenaContext.assertThread()
        var url = buildCheckVersionUrl()
        if (isUsingMockShowcase && MpLogger.rd) {
            var urlTask = FileTaskFactory.createLoadTask("assets://showcase/showcase.json")
            urlTask.onFinishSignal.addListener { AppContext.getThreadController().postLambda { handleMockShowcaseVersionLoaded(urlTask) } }
            task = urlTask
        } else {
            var urlTask = JsonDownloadTask(url)
            urlTask.onFinishSignal.addListener {
                handleDownloadFinish(urlTask)
            }
            task = urlTask
        }
        add(task, true)
    }

    /**
     * Uses the same error handling as the showcase callback but fails with "versionUpdateError". A
     * response with no versionTimestamp throws instead of ending through errorFinish.
     */
    private fun handleDownloadFinish(task: JsonDownloadTask) {
        if (task.isCancelled()) {
            return
        }
        val jsonObject = task.getJsonObject()
        val isError = task.error != null || jsonObject == null
        log("LoadShowcaseTask", "downloadVersion: success=" + !isError)
        if (isError) {
            val json = task.json
            if (json != null) {
                if (json !is JsonObject) {
                    ErrorLogger.setParam("json", task.text)
                    ErrorLogger.logError(IllegalStateException("Invalid json response"))
                }
            }
            errorFinish(RsError("versionUpdateError", LocalizedStrings.getString("Error")))
            return
        }
        if (jsonObject == null) {
            throw IllegalStateException("Required value was null.")
        }
        var versionModel = ServerShowcaseVersionModel.fromJson(jsonObject)
        val versionTimestamp = versionModel.versionTimestamp
        if (versionTimestamp == null) {
            throw IllegalStateException("Required value was null.")
        }
        afterVersionDownload(versionTimestamp)
    }

    /**
     * When the asset yields no text, nothing is applied and no error is reported.
     */
    private fun handleMockShowcaseLoaded(urlTask: TextLoadTask) {
        val loadedText = urlTask.text
        if (loadedText == null) {
            return
        }
        val json = JsonHelper.parseElement(loadedText)
        var showcaseModel = ServerShowcaseModel.fromJson(json)
        var text = urlTask.text
        if (text == null) {
            throw IllegalStateException("Required value was null.")
        }
        var wraper = ShowcaseResponseWrapper(text, showcaseModel)
        afterDownload(wraper)
    }

    private fun handleMockShowcaseVersionLoaded(urlTask: TextLoadTask) {
        val loadedText = urlTask.text
        if (loadedText == null) {
            return
        }
        val json = JsonHelper.parseElement(loadedText)
        var serverShowcaseModel = ServerShowcaseVersionModel.fromJson(json)
        val versionTimestamp = serverShowcaseModel.versionTimestamp
        if (versionTimestamp == null) {
            throw IllegalStateException("Required value was null.")
        }
        afterVersionDownload(versionTimestamp)
    }

    /**
     * Called from doInit and from DoInitFinishListener. With no loaded model it starts the cache
     * read and adds a NoopTask as a placeholder child, which is completed only after afterRead has
     * run.
     */
    internal fun read() {
        if (repository.showcaseModel.isLoaded()) {
            log("LoadShowcaseTask", "read: model already loaded from cache")
            afterRead()
            return
        }
        log("LoadShowcaseTask", "read: waiting for cache load")
        val noop = NoopTask()
        repository.readShowcaseDatabase()
        // afterRead runs before noop.done so that any download child is already added when the
        // placeholder completes.
        repository.onReadShowcaseFinished.addListener {
            this.afterRead()
            noop.done()
        }
        add(noop, false, "successive")
    }

    /**
     * Clears the running flag whatever the outcome, so a later task can start, then persists only
     * if data changed.
     */
    override fun doFinish(e: TaskEvent) {
        Companion.ourAssertIsRunning = false
        if (isSaveRequired) {
            repository.writeAsync()
        }
        super.doFinish(e)
    }

    /**
     * Must run on the arena thread. The running check comes before read so that two tasks never
     * load into the same repository at once.
     */
    override fun doInit() {
        ArenaContext.assertThread()
        log("LoadShowcaseTask", "RequestShowcaseTask.doInit(): forced=" + this.forceVersionCheck)
        if (Companion.ourAssertIsRunning) {
            throw IllegalStateException("Already running")
        }
        Companion.ourAssertIsRunning = true
        read()
    }
}
