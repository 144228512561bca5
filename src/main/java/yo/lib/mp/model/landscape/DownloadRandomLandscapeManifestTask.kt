/*
 * Chooses a random photo landscape on the server, rejecting the current one, entries in the
 * controller history and certain bundled ids in some regions, then downloads and loads its
 * manifest and builds the list of image files to fetch. Control passes through a chain: doInit
 * waits for the model load, randomizeVistaLandscapeOnServer asks the server, afterManifestDownload
 * and onVistaLandscapeIdReady accept or retry the id, downloadManifest and onManifestDownloadDone
 * fetch and load the manifest, and onManifestLoadDone fills downloadPairs. Each stage adds its
 * follow-up as a child task of this composite. The caller reads landscapeShortId and downloadPairs
 * after the task finishes.
 */
package yo.lib.mp.model.landscape

import json.JsonParser
import location.LocationInfos
import app.locale.LocalizedStrings
import app.download.DomainChecker
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import rs.core.RsError
import rs.core.file.FileDownloadTask
import rs.core.file.FilePurgeManager
import rs.core.file.FilePath
import rs.core.file.UrlAndDir
import rs.core.json.JsonDownloadTask
import rs.core.json.JsonHelper
import rs.core.log
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.core.task.TaskEvent
import yo.lib.mp.model.YoModel
import java.util.ArrayList

class DownloadRandomLandscapeManifestTask : CompositeTask() {

    var landscapeShortId: String? = null
    var manifest: LandscapeManifest? = null
    /**
     * Filled by onManifestLoadDone with one url and target-directory pair per image file, and
     * cleared first so a repeated load does not duplicate entries.
     */
    val downloadPairs: MutableList<UrlAndDir> = ArrayList()

    init {
        setName("DownloadRandomLandscapeManifestTask")
    }

    /**
     * Counts extra server requests made after a rejected id. It is reset in doInit and capped at
     * three in onVistaLandscapeIdReady.
     */
    private var randomizeVistaLandscapeAttemptCount: Int = 0

    /**
     * Disk manifest load is done
     */
    private fun onManifestLoadDone() {
        val controller = YoModel.landscapeManager.randomController
        val manifest = checkNotNull(this.manifest)
        val landscapeShortId = checkNotNull(this.landscapeShortId)
        // The controller is told the full photo landscape id before the file list is built.
        controller.onNextReady(LandscapeServer.resolvePhotoLandscapeId(landscapeShortId))
        // The photo and mask are always fetched, and the depth and parallax maps only when the
        // default view declares them. For example, a view with depth info but no parallax info
        // yields three files.
        val list = mutableListOf("photo.jpg", "mask.png")
        val info = manifest.getDefaultView()
        val depth = info.depthInfo
        if (depth != null) {
            list.add("depth_map.jpg")
        }
        val parallaxInfo = info.parallaxInfo
        if (parallaxInfo != null) {
            list.add("parallax_map.jpg")
        }
        // All image files share the cache directory that the manifest was downloaded into.
        val targetDir = FilePath(LandscapeServer.resolveCachePath(landscapeShortId))
        downloadPairs.clear()
        for (name in list) {
            val url = LandscapeServer.resolvePhotoFileUrl(landscapeShortId, name)
            downloadPairs.add(UrlAndDir(url, targetDir))
        }
    }

    /**
     * Manifest file downloaded, loading it from disk
     */
    fun onManifestDownloadDone(file: FilePath) {
        val task = LandscapeManifestDiskLoadTask("file://" + file.path)
        task.onFinishSignal.listen {
            // On failure this only logs, so manifest stays null and downloadPairs is not rebuilt.
            if (!task.isSuccess) {
                val errorText = task.error
                val cancelled = task.isCancelled
                log("onManifestLoadDone(), error=$errorText, isCancelled=$cancelled")
                return@listen
            }
            log("DownloadRandomLandscapeManifestTask, onFinish(), landscapeShortId="+landscapeShortId)
            val manifest: LandscapeManifest = checkNotNull(task.result)
            this.manifest = manifest
            onManifestLoadDone()
        }
        add(task)
    }

    /**
     * Manifest file download is started
     */
    private fun downloadManifest(shortId: String) {
        val url = LandscapeServer.resolvePhotoFileUrl(shortId, "landscape.ywlj")
        val localFile = FilePath(LandscapeServer.resolveCachePath(shortId))
        val downloadTask = FileDownloadTask(url, localFile)
        downloadTask.onFinishCallback = Task.FinishListener {
            // A failed download adds no load task, so the chain stops here.
            if (!downloadTask.isSuccess) return@FinishListener
            val file = checkNotNull(downloadTask.resultFile)
            onManifestDownloadDone(file)
        }
        add(downloadTask)
    }

    /**
     * short id is known
     */
    private fun onLandscapeShortIdKnown(shortId: String) {
        log("onLandscapeShortIdKnown(), shortId=$shortId")
        FilePurgeManager.watchTask(this)
        landscapeShortId = shortId
        downloadManifest(shortId)
    }

    private fun randomizeVistaLandscapeOnServer(currentId: String) {
        val controller = YoModel.landscapeManager.randomController
        val downloadTask = object : JsonDownloadTask() {
            private val domainChecker: DomainChecker?

            init {
                val domainCheckerSession = DomainChecker.current()
                // The checker session may be absent, in which case the domain is null and the script
                // url is resolved without it.
                this.domainChecker = domainCheckerSession?.start("DownloadRandomLandscapeManifestTask, currentId=$currentId")
            }

            override fun doFinish(e: TaskEvent) {
                log("downloadTask.onFinishCallback(), success=$isSuccess, url=$url")
                // The domain checker session is closed with the outcome before the response is
                // parsed.
                this.domainChecker?.finish(isSuccess, error)
                if (isSuccess) {
                    val json: JsonElement = checkNotNull(json)
                    afterManifestDownload(JsonParser.asJsonObject(json))
                }
                super.doFinish(e)
            }

            override fun doStart() {
                // Without a checker session this is null and is still passed to
                // randomiseLandscapeScriptUrl.
                var url = this.domainChecker?.currentUrl()
                url = LandscapeServer.addBaseParams(LandscapeServer.randomiseLandscapeScriptUrl(url))
                log("randomizeVistaLandscapeOnServer, url=$url")
                // The current landscape and the controller counter are appended after the base
                // params.
                url += "&current=${LandscapeServer.getShortId(currentId)}"
                url += "&counter=${controller.counter}"
                this.url = url
                super.doStart()
            }
        }
        add(downloadTask)
    }

    private fun onVistaLandscapeIdReady(shortId: String) {
        log("onVistaLandscapeIdReady(), shortId=$shortId")
        val controller = YoModel.landscapeManager.randomController
        val landscapeId = LandscapeServer.resolvePhotoLandscapeId(shortId)
        log("onVistaLandscapeIdReady(), shortId=$shortId, currentId=${controller.currentId}")
        // An id is retried when it equals the current landscape or matches any entry in the
        // controller history.
        var retry = landscapeId == controller.currentId
        if (retry) {
            log("current duplicate $landscapeId")
        }
        val historyList = controller.historyList
        if (!retry) {
            historyList.forEachIndexed { i, s ->
                if (landscapeId == s) {
                    log("history duplicate $s")
                    retry = true
                }
            }
        }
        val bundledShortIds = arrayOf("2532", "2653", "2614", "2645", "108", "1080", "2119", "539", "84")
        val bundledLandscapeId = bundledShortIds.contains(shortId)
        val location = LocationInfos.from(YoModel.locationManager.currentLocation)
        // Exclusion applies only to the listed bundled short ids, and only when the location is in
        // the Russia region or the current language is "uk".
        val landscapeExcludedForRegion = bundledLandscapeId && (location.isRussiaRegion() || LocalizedStrings.getCurrentLanguage() == "uk")
        var shortId = shortId
        if (retry || landscapeExcludedForRegion) {
            // Up to three new server requests are made; after that the first history entry is
            // used, or the rejected id itself if history is empty, unless the region excludes it.
            if (randomizeVistaLandscapeAttemptCount < 3) {
                randomizeVistaLandscapeOnServer(landscapeId)
                randomizeVistaLandscapeAttemptCount++
                return
            }
            // Example: on a fourth rejection, with the count already at 3 and history [A, B], the
            // short id of A is used. It is not checked again against the current id or the region.
            if (historyList.isNotEmpty()) {
                shortId = LandscapeServer.getShortId(historyList[0])
            } else if (landscapeExcludedForRegion) {
                errorFinish(RsError("error", "no landscape for the region"))
                return
            }
        }
        onLandscapeShortIdKnown(shortId)
    }

    /**
     * Called from the server request's doFinish with the parsed response, whose "id" field holds a
     * short id.
     */
    fun afterManifestDownload(jsonObject: JsonObject) {
        val shortId = JsonHelper.getString(jsonObject, "id")
        if (shortId == null) {
            errorFinish(RsError("error", "shortId is null"))
            return
        }
        onVistaLandscapeIdReady(shortId)
    }

    /**
     * Resetting the counter gives each run three fresh retries. The first server request waits for
     * the model load task and is skipped if that load fails.
     */
    override fun doInit() {
        randomizeVistaLandscapeAttemptCount = 0
        val model = YoModel
        Task.runWhenFinished(model.loadTask) { loaded ->
            if (loaded) {
                randomizeVistaLandscapeOnServer(model.landscapeManager.randomController.currentId)
            }
        }
        addOrNot(model.loadTask)
    }
}
