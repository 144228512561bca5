package garland

import rs.lib.mp.pixi.DisplayObjectContainer

/** A garland of the house scene: the clip [name], stretched to [width] across the scene. */
class GarlandActor(name: String) : DisplayObjectContainer() {
    /** The width it spans in the scene. */
    var width = 0f

    init {
        this.name = name
    }
}
