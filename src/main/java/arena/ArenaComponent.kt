package arena

import landscape.LandscapeModel
import rs.core.event.Signal
import rs.core.task.CompositeTask
import rs.core.task.Task
import rs.lib.mp.pixi.UiAtlas
import scene.ArenaBaseComponent
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.lib.mp.model.landscape.ui.LandscapeAction

/**
 * Base for components bound to one arena, which is fixed at construction.
 */
abstract class ArenaComponent(val arena: BaseArena) : ArenaBaseComponent() {
    /** The UI of the landscape: told to refresh when what it offers (the actions) changed. */
    class Ui {
        val onInvalidate = Signal()

        fun invalidate() {
            onInvalidate.dispatch()
        }
    }

    /** What the app knows of the landscape (manifest, custom data); its id names the asset folder. */
    val info: LandscapeInfo
        get() = requireLandscape().info
    val ui = Ui()
    private var model: LandscapeModel? = null
    var uiAtlas: UiAtlas? = null

    /** The scene's model: its layers are shown under this component. */
    fun setModel(model: LandscapeModel) {
        this.model = model
        addChild(model.layers)
    }

    fun getModel(): LandscapeModel = checkNotNull(model) { "No landscape model" }

    fun getLandscapeInfo(): LandscapeInfo = info

    /** The landscape's asset folder: its local path, else its id. */
    fun getAssetsPath(): String = info.localPath ?: info.id

    fun getView(): landscape.LandscapeView = landscapeView

    /** Adds the landscape's load tasks to parent. */
    open fun addLoadTasks(parent: CompositeTask) {
    }

    /** The actions the landscape offers. */
    open fun getActions(): Array<LandscapeAction?> = emptyArray()

    /** Plays the season track trackId. */
    open fun playSeason(trackId: String) {
    }

    /** Clears what the season tracks and shots placed. */
    open fun clearSeason() {
    }

    /** Plays the shot shotId, then calls callback. */
    open fun playShot(shotId: String, callback: () -> Unit) {
    }

    /** The landscape info changed. */
    open fun onLandscapeInfoChange(delta: LandscapeInfoDelta) {
    }

    /** Sets up the camera (through getModel().setCamera()). */
    open fun setupCamera() {
    }

    override fun createTask(): Task {
        val task = CompositeTask()
        addLoadTasks(task)
        return task
    }

    /** After doInit: a scene that has a model sets up its camera (kept in the model, for its layers). */
    override fun createActor() {
        if (model == null) return
        setupCamera()
    }

    override fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {
        onLandscapeInfoChange(delta)
    }
}
