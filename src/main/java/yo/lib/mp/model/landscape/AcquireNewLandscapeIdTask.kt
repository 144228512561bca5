package yo.lib.mp.model.landscape

import app.AppContext
import arena.ArenaContext
import rs.core.log
import rs.core.task.ScopedTask
import rs.core.task.Task

/**
 * When the task finishes with a known id, creates landscape info
 * and adds it to the landscapes info collection.
 *
 * Subclasses must not replace onFinishCallback.
 */
abstract class AcquireNewLandscapeIdTask : ScopedTask(AppContext.taskQueue) {
    var landscapeName: String? = null
    var id: String? = null

    /**
     * The listener is held in a field so that doStart can compare it by identity and detect a
     * replaced callback.
     */
    private val finishCallback = Task.FinishListener {
        val id = this.id
        if (id != null) {
            updateInfoCollection(id)
        }
    }

    init {
        onFinishCallback = finishCallback
    }

    override fun doStart() {
        // Fails at start rather than silently skipping the info collection update when a subclass
        // has swapped the callback.
        if (onFinishCallback != finishCallback) {
            throw IllegalStateException("Do not override the finish callback")
        }
        super.doStart()
    }

    protected fun updateInfoCollection(landscapeId: String) {
        log("added new landscape info for $landscapeId")
        // The arena must be ready before the info collection is written.
        ArenaContext.ensureReady()
        val manifest = LandscapeManifest()
        manifest.name = landscapeName
        val landscapeInfo = LandscapeInfo(landscapeId)
        landscapeInfo.setManifest(manifest)
        LandscapeInfoCollection.put(landscapeInfo)
    }
}
