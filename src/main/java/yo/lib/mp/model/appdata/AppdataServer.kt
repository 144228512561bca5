/*
 * Holds appdata directory names and path constants and builds server URLs and landscape paths from
 * them. Every URL comes from DefaultDomain.serverUrl with SERVER_NAME, for the given domain or the
 * default one, and getLandscapeRootUrl adds "/landscape" to it.
 */
package yo.lib.mp.model.appdata

import domain.DefaultDomain
import yo.lib.mp.model.landscape.NativeLandscapeIds

object AppdataServer {

    val SERVER_NAME = "appdata"
    const val LOCAL_DIR_NAME = "appdata"
    const val LANDSCAPE_DIR_NAME = "landscape"
    /**
     * Resolves to "appdata/landscape".
     */
    const val LOCAL_LANDSCAPE_ROOT_PATH = LOCAL_DIR_NAME + "/" + LANDSCAPE_DIR_NAME
    const val FLAG_256_PATH = "flag/256"
    const val WATER_DIR_NAME = "water"
    const val WATER_NORMAL_NAME = "normal"
    const val WATER_ICE_NAME = "ice"
    const val WATER_ANIMATION_NAME = "anim"
    const val WATER_OCEAN_SOUND_PACK_NAME = "ocean_sound_pack"

    @JvmStatic
    fun buildRelativePathForLandscapeResource(resourcePath: String): String {
        // Same text as LANDSCAPE_DIR_NAME; e.g. "a/b.png" becomes "landscape/a/b.png".
        val root = "landscape"
        return root + "/" + resourcePath
    }

    /**
     * Builds the server URL for the given domain, or for the default domain when none is given.
     */
    fun getServerUrl(domain: String? = null): String {
        return DefaultDomain.serverUrl(SERVER_NAME, domain)
    }

    @JvmStatic
    fun resolveNativeLandscapePath(landscapeId: String): String {
        // An old id is first mapped to its current form, then reduced to its short id.
        val id = NativeLandscapeIds.oldIdToNewId(landscapeId)
        return NativeLandscapeIds.findShortId(id)
    }

    fun getLandscapeRootUrl(domain: String? = null): String {
        return getServerUrl(domain = domain) + "/" + LANDSCAPE_DIR_NAME
    }
}
