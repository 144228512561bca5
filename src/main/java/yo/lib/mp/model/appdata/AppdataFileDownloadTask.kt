package yo.lib.mp.model.appdata

import download.DomainUrlProvider
import rs.core.file.FileDownloadTask
import rs.core.file.FilePath
import rs.core.file.FileLocations
import rs.core.file.FilePurgeManager
import rs.core.file.PathUtils
import yo.lib.mp.model.YoModel

/**
 * Server file has full path. Local file path appended relative to [FileLocations.rootDir]
 */
class AppdataFileDownloadTask(
    /**
     * Path of the file on the appdata server
     */
    val path: String,
    /**
     * TTL to keep file in cache for
     */
    val expirationAgeMs: Long,
) : FileDownloadTask(
    createDownloadUrl(path),
    FilePath(FileLocations.rootDir, AppdataServer.LOCAL_DIR_NAME + "/" + PathUtils.normalizePath(path))
) {

    init {
        // The same relative path under the extra root, or null when no extra root exists.
        extraLoadDir = FileLocations.extraRootDir?.let {
            FilePath(it, AppdataServer.LOCAL_DIR_NAME + "/" + PathUtils.normalizePath(path))
        }
        // Lets the base task rebuild the URL for another domain while keeping the same path.
        domainUrlProvider = object : DomainUrlProvider {
            override fun buildUrl(domain: String?): String {
                return createDownloadUrl(path, domain)
            }
        }
    }

    override fun doStart() {
        // Usage is recorded before the download starts, so the expiration is pushed forward even
        // when the file is already cached.
        FilePurgeManager.watchTask(this)
        YoModel.appdataRepo.markFileUsage(filePath = path, expirationAgeMs = expirationAgeMs)
        super.doStart()
    }

    companion object {
        private fun createDownloadUrl(path: String, domain: String? = null): String {
            return AppdataServer.getServerUrl(domain = domain) + "/" + path
        }
    }
}
