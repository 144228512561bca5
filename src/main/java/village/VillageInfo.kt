package village

import fileio.BinaryFileLoader
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.NativeLandscapeDescription

/** The native village's landscape info, from its manifest in the app's assets. */
object VillageInfo {
    const val MANIFEST_PATH = "landscape/village/landscape.ywlj"

    /**
     * Reads and decodes the manifest as UTF-8 on every call. Nothing is cached.
     */
    fun load(): LandscapeInfo = NativeLandscapeDescription(BinaryFileLoader.read(MANIFEST_PATH).decodeToString()).createInfo()
}
