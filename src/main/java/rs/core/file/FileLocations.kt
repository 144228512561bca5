package rs.core.file

import app.core.ContextProvider

/**
 * Roots of the app's files on disk.
 */
object FileLocations {
    /**
     * The app's own files folder.
     */
    @JvmStatic
    val rootDir: String
        get() = ContextProvider.getContext().filesDir.absolutePath

    /**
     * The app's folder on external storage, null when there is none.
     */
    @JvmStatic
    val extraRootDir: String?
        get() = ContextProvider.getContext().getExternalFilesDir(null)?.absolutePath
}
