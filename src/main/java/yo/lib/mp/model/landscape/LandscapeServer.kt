package yo.lib.mp.model.landscape

import app.locale.LocalizedStrings
import domain.DefaultDomain
import rs.core.file.FileLocations

/**
 * URLs of the landscape server and the local paths of the photo landscapes it serves. A photo
 * landscape's id is [PHOTO_ID_PREFIX] followed by its short id on the server.
 */
object LandscapeServer {
    const val SERVER_NAME = "landscape"
    const val PHOTO_ID_PREFIX = "photo:"
    private const val CACHE_DIR_NAME = "landscape_cache"

    @JvmStatic
    fun getServerUrl(): String = DefaultDomain.serverUrl(SERVER_NAME)

    @JvmStatic
    fun resolvePhotoLandscapeId(shortId: String): String = PHOTO_ID_PREFIX + shortId

    @JvmStatic
    fun getShortId(landscapeId: String): String = landscapeId.removePrefix(PHOTO_ID_PREFIX)

    /**
     * Folder that keeps the files of the landscape [shortId].
     */
    @JvmStatic
    fun resolveCachePath(shortId: String): String = FileLocations.rootDir + "/" + CACHE_DIR_NAME + "/" + shortId

    @JvmStatic
    fun resolvePhotoFileUrl(shortId: String, fileName: String): String = getServerUrl() + "/l/" + shortId + "/" + fileName

    /**
     * The server script that picks a random landscape, on the server under [domain] (null for the
     * default domain).
     */
    @JvmStatic
    fun randomiseLandscapeScriptUrl(domain: String?): String = DefaultDomain.serverUrl(SERVER_NAME, domain) + "/api/random_landscape"

    /**
     * Adds the parameters every landscape server request carries (the UI language); later ones are
     * appended with '&'.
     */
    @JvmStatic
    fun addBaseParams(url: String): String = url + "?lang=" + LocalizedStrings.getCurrentLanguage()
}
