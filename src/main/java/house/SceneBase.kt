package house

import rs.lib.mp.pixi.DisplayObject
import scene.LandscapeBase

/**
 * A scene of the house drawn [width] wide: its parts are scaled to the view (scale), and
 * buildScene() lays out its tracks once it is attached.
 */
abstract class SceneBase(path: String, @get:JvmName("sceneWidth") val width: Float) : LandscapeBase(path) {
}

abstract class SceneBase(path: String, width: Float) : LandscapeBase(path) {
    init {
        setWidth(width)
    }

    /** The scale the scene's content was drawn at. */
    var contentScale = 1f

    /** View pixels per scene unit, set on attach. */
    var scale = 1f

    fun addActor(actor: DisplayObject) {
        container.addChild(actor)
    }

    override fun attach() {
        scale = landscape.view.contentWidth / width
        buildScene()
    }

    abstract fun buildScene()
}
