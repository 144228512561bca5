/*
 * Builds a LandscapeInfo for a bundled landscape from its manifest JSON text. The manifest is read
 * into a sealed LandscapeManifest, and localPath points into the landscape assets folder under the
 * landscape's folder name.
 */
package yo.lib.mp.model.landscape

import json.JsonParser
import rs.core.json.JsonHelper

class NativeLandscapeDescription(var manifestJsonText: String) {

    fun createInfo(): LandscapeInfo {
        val json = JsonParser.toJsonObject(JsonHelper.parseElement(manifestJsonText))
        val manifest = LandscapeManifest()
        manifest.readJson(json)
        manifest.seal()

        val id = JsonHelper.getString(json, "id") as String
        val info = LandscapeInfo(id )
        info.manifest = manifest
        // Example: ID_LANDSCAPE_VILLAGE maps to ID_LANDSCAPE_CLASSIC, and once the prefix is
        // removed the path becomes "landscape/village".
        var nativeOldId = NativeLandscapeIds.oldIdToNewId(id)
        if (id.indexOf(NativeLandscapeIds.NATIVE_ID_PREFIX) != -1) {
            // native landscape assets live in a folder named by the short id
            nativeOldId = nativeOldId.substring(NativeLandscapeIds.NATIVE_ID_PREFIX.length)
        }
        info.localPath = ASSETS_PATH + "/" + nativeOldId
        return info
    }

    companion object {
        private const val ASSETS_PATH = "landscape"
    }
}
