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
        private set

    /** The scene's model: its layers are shown under this component. */
    fun q0(model: LandscapeModel) {
        this.model = model
        addChild(model.layers)
    }

    fun M(): LandscapeModel = checkNotNull(model) { "No landscape model" }

    fun h0(): LandscapeInfo = info

    fun getLandscapeInfo(): LandscapeInfo = info

    /** The landscape's asset folder: its local path, else its id. */
    fun y(): String = info.localPath ?: info.id

    fun getView(): landscape.LandscapeView = landscapeView

    fun o0(atlas: UiAtlas) {
        uiAtlas = atlas
    }

    /** Adds the landscape's load tasks to parent. */
    open fun s(parent: CompositeTask) {
    }

    /** The actions the landscape offers. */
    open fun z(): Array<LandscapeAction?> = emptyArray()

    /** Plays the season track trackId. */
    open fun u0(trackId: String) {
    }

    /** Clears what the season tracks and shots placed. */
    open fun f0() {
    }

    /** Plays the shot shotId, then calls callback. */
    open fun t0(shotId: String, callback: () -> Unit) {
    }

    /** The landscape info changed. */
    open fun u(delta: LandscapeInfoDelta) {
    }

    /** Sets up the camera (through M().setCamera()). */
    open fun r() {
    }

    override fun createTask(): Task {
        val task = CompositeTask()
        s(task)
        return task
    }

    /** After doInit: a scene that has a model sets up its camera (kept in the model, for its layers). */
    override fun createActor() {
        if (model == null) return
        r()
    }

    override fun doLandscapeInfoChange(delta: LandscapeInfoDelta) {
        u(delta)
    }
}
