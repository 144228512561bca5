package rs.lib.mp.spine

import rs.lib.mp.pixi.PixiRenderer
import spinenative.SpineNative

/** The renderer's Spine manager: its native pointer and the skeletons loaded through it. */
class RsSpineManager(val renderer: PixiRenderer) {
    /**
     * One native manager for each of these, keyed by the renderer's hash code.
     */
    val pointer: Long = SpineNative.get().lib().createManager(renderer.hashCode())

    val spineObjectRepo = SpineObjectRepo()

    fun dispose() {
        spineObjectRepo.dispose()
    }
}
