package decor

import scene.LandscapeBase

/** The house's decor clip ("decor_mc"), placed in a scene. */
class Decor private constructor(private val x: Float, private val y: Float, private val scale: Float) : LandscapeBase("decor_mc") {
    override fun attach() {
        // Nothing moves until the clip exists. The scale multiplies the position: (10, 20) at
        // scale 2 is placed at (20, 40).
        mc?.setPosition(x * scale, y * scale)
    }

    companion object {
        /** Adds the decor to [scene] at (x, y) in scene units of [scale]. */
        @JvmStatic
        fun attach(scene: LandscapeBase, x: Float, y: Float, scale: Float) {
            scene.addChild(Decor(x, y, scale))
        }
    }
}
