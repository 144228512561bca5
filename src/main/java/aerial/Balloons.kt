package aerial

import scene.LandscapeBase

/** Hot-air balloons floating over the [layer] layer, [height] above it. */
class Balloons(name: String, val layer: String) : LandscapeBase(name) {
    /**
     * Zero until set, so the balloons sit on the layer.
     */
    var height = 0f
}
