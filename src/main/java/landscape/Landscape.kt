package landscape

import scene.LandscapeBase

/**
 * A landscape: parts (LandscapeBase) attached to a view, projected by the view's camera and
 * updated every frame while it plays.
 */
open class Landscape(val view: LandscapeView) {
    val context: LandscapeContext get() = view.context
    val projector: Projector get() = view.camera
    val parts = ArrayList<LandscapeBase>()

    var worldWidth: Float = 2000f

    init {
        view.landscape = this
        // driven by the renderer's frame ticker
        context.renderer.ticker.onTick.add { update() }
    }

    fun worldWidth(): Float = worldWidth

    /** Attaches the part's content to the view. */
    fun addPart(part: LandscapeBase) {
        parts.add(part)
        part.attachTo(this, view)
    }

    fun removePart(part: LandscapeBase) {
        if (!parts.remove(part)) return
        part.detachFrom()
    }

    fun update() {
        for (part in parts.toList()) part.update()
    }

    fun dispose() {
        for (part in parts.toList()) {
            part.detachFrom()
            part.dispose()
        }
        parts.clear()
    }

    private val houseStage = house.Stage()

    /** The tracks of the landscape's house scene. */
    fun getStage(): house.Stage = houseStage
}
