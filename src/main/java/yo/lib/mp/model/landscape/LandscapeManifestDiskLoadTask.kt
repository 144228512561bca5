/*
 * Reads the manifest file through a child load task, then in that child's finish callback parses
 * the text into a new manifest, seals it and stores it in result. A parse error finishes this task
 * with manifestParseError, and result stays null whenever loading or parsing fails.
 */
package yo.lib.mp.model.landscape

import kotlinx.serialization.SerializationException
import rs.core.RsError
import rs.core.file.FileTaskFactory
import rs.core.json.JsonHelper
import rs.core.task.CompositeTask
import rs.core.task.Task

/**
 * Loads a landscape manifest (landscape.ywlj) from disk; [result] is the sealed manifest.
 */
class LandscapeManifestDiskLoadTask(val url: String) : CompositeTask() {
    var result: LandscapeManifest? = null
        private set

    init {
        setName("LandscapeManifestDiskLoadTask, url=$url")
    }

    override fun doInit() {
        val loadTask = FileTaskFactory.createLoadTask(url.removePrefix("file://"))
        loadTask.onFinishCallback = Task.FinishListener {
            // A failed load fails this task through the child's error.
            if (!loadTask.isSuccess) return@FinishListener
            val manifest = LandscapeManifest()
            try {
                manifest.readJson(JsonHelper.parseElement(checkNotNull(loadTask.text)))
            } catch (e: SerializationException) {
                errorFinish(RsError("manifestParseError", "Manifest parse error", e.message))
                return@FinishListener
            }
            // Sealed only after readJson, which throws on a sealed manifest.
            manifest.seal()
            result = manifest
        }
        add(loadTask)
    }
}
