package rs.core.file

import app.AppContextProvider

/**
 * Roots of the app's files on disk.
 */
object FileLocations {
    /**
     * The app's own files folder.
     */
    @JvmStatic
    val rootDir: String
        get() = AppContextProvider.context.filesDir.absolutePath

    /**
     * The app's folder on external storage, null when there is none.
     */
    @JvmStatic
    val extraRootDir: String?
        get() = AppContextProvider.context.getExternalFilesDir(null)?.absolutePath
}
