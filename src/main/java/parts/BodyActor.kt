package parts

import scene.LandscapeBase

/**
 * The body movie clip of a part, drawn at [size] pixels for a clip made 1000 wide: its clip is
 * scaled by size / 1000 when attached.
 */
class BodyActor(path: String, private val size: Float) : LandscapeBase(path) {
    override fun attach() {
        // Example: size 250 scales the clip to 0.25; with no clip nothing is set.
        mc?.scale = size / 1000f
    }
}
