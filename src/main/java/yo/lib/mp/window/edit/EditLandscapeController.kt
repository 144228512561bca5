package yo.lib.mp.window.edit

import java.io.File
import nativeui.ImageBytes
import rs.core.RsError
import rs.core.task.Task
import rs.lib.mp.ui.Label
import yo.lib.mp.window.LandscapeWindow

/**
 * Host of the landscape edit wizard's pages: the window they run in, the landscape's photo and sky
 * mask, the queue of disk saves (into the landscape's folder), the screen's bars and message label.
 */
class EditLandscapeController(val win: LandscapeWindow, private val landscapeId: String?, val landscapeDir: File) {
    var photoJpg: ByteArray? = null
    var maskPng: ImageBytes? = null
    var waitScreenManualTask: Task? = null
    val messageLabel = MessageLabel()
    val screen = EditScreen(this)
    val landscapeNest = LandscapeNest()
    var page: Page? = null
        private set
    var isSaveRequested = false
        private set
    private val diskTasks = ArrayList<Task>()
    private var diskTask: Task? = null

    /**
     * Throws for a controller created without a landscape id.
     */
    fun requireLandscapeId(): String = landscapeId ?: throw IllegalStateException("landscapeId is null")

    fun startPage(page: Page) {
        // The host is set before start() so the page can reach the controller while starting.
        page.host = this
        this.page = page
        page.start()
    }

    /** The back key leaves the page without saving. */
    fun onBackAction() {
        val page = page ?: return
        // A page that is not running is left as it is.
        if (page.isRunning) page.cancel()
    }

    fun requestSave() {
        isSaveRequested = true
    }

    /**
     * The task is only queued; it runs through checkNextDiskOperation().
     */
    fun requestPendingSaveTask(): SaveLandscapeTask {
        val task = SaveLandscapeTask(landscapeDir)
        diskTasks.add(task)
        return task
    }

    /** Starts the next queued disk task when none runs. */
    fun checkNextDiskOperation() {
        // Runs one disk task at a time, in the order they were queued.
        if (diskTask != null || diskTasks.isEmpty()) return
        val task = diskTasks.removeAt(0)
        diskTask = task
        // Registered before start() so that a task finishing inside start() still frees the slot
        // and starts the next one.
        task.onFinishSignal.once {
            diskTask = null
            checkNextDiskOperation()
        }
        task.start()
    }

    fun openLandscape(callback: (RsError?) -> Unit) {
        win.openLandscape(requireLandscapeId(), callback)
    }
}

/** Writes the sky mask, when one is given, as mask.png in the landscape's folder. */
class SaveLandscapeTask(private val dir: File) : Task() {
    var maskPng: ByteArray? = null

    override fun doStart() {
        val mask = maskPng
        // Without a mask the task finishes at once and writes nothing.
        if (mask != null) {
            try {
                dir.mkdirs()
                File(dir, "mask.png").writeBytes(mask)
            } catch (e: Exception) {
                errorFinish(RsError(e, "Mask not saved"))
                return
            }
        }
        done()
    }
}

open class EditScreenPart {
    var visible = true
}

class MessageLabel : EditScreenPart() {
    val textView = Label("message")
}

class EditScreen(private val host: EditLandscapeController) {
    val topBar = EditScreenPart()
    val bottomBar = EditScreenPart()

    /** Lays the running GL page out again. */
    fun update() {
        (host.page as? GlPage)?.doLayout()
    }
}

/** The landscape shown under the edit pages. */
class LandscapeNest {
    val panController = PanController()
    var isInteractive = true
        private set
    /**
     * Starts with the user's view.
     */
    var viewSource = "info"
        private set

    fun setInteractive(value: Boolean) {
        isInteractive = value
    }

    /** Which view the landscape is shown with: "info" (the user's) or "manifest" (the landscape's default view). */
    fun setViewSource(value: String) {
        viewSource = value
    }
}

/** Pan and zoom of the landscape by touch: a one-finger drag pans, a two-finger gesture transforms. */
class PanController {
    var isPanEnabled = false
        private set
    var isPanning = false
        private set
    var isTransforming = false
        private set
    val onPanStateChange = rs.core.event.EventLoop<Any?>()
    val onTransformingChange = rs.core.event.EventLoop<Any?>()

    fun enablePan(value: Boolean) {
        isPanEnabled = value
        // Disabling acts as if every finger were lifted, so panning and transforming stop and
        // their events fire.
        if (!value) onTouch(0)
    }

    /** Called with the number of fingers down as the touches change. */
    fun onTouch(pointerCount: Int) {
        // One finger pans and two or more transform, so the two are never both true.
        val panning = isPanEnabled && pointerCount == 1
        val transforming = isPanEnabled && pointerCount >= 2
        // Each event fires only when its state actually changes.
        if (panning != isPanning) {
            isPanning = panning
            onPanStateChange.dispatch(null)
        }
        if (transforming != isTransforming) {
            isTransforming = transforming
            onTransformingChange.dispatch(null)
        }
    }
}
