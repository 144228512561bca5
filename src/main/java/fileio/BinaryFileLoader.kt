package fileio

import android.content.Context
import java.io.File
import java.util.zip.ZipFile

/**
 * Reads whole files: an absolute path from disk, any other path from the app's assets; a path
 * "x.zip:entry" reads one entry of a zip archive.
 */
object BinaryFileLoader {
    /** The app context whose assets relative paths are read from; set by the app at start. */
    @JvmStatic
    var context: Context? = null

    @JvmStatic
    fun createTask(path: String): BinaryFileLoadTask = BinaryFileLoadTask(path)

    @JvmStatic
    fun read(path: String): ByteArray {
        // Splits at the first ".zip:". For example, "a/b.zip:c/d.png" gives the archive "a/b.zip"
        // and the entry "c/d.png".
        val zipEnd = path.indexOf(".zip:")
        if (zipEnd >= 0) {
            val archive = path.substring(0, zipEnd + 4)
            val entry = path.substring(zipEnd + 5)
            ZipFile(localFile(archive)).use { zip ->
                val e = zip.getEntry(entry) ?: throw java.io.FileNotFoundException("$entry in $archive")
                return zip.getInputStream(e).use { it.readBytes() }
            }
        }
        if (path.startsWith("/")) return File(path).readBytes()
        // A relative path needs context to be set first; otherwise this throws
        // IllegalStateException.
        val assets = checkNotNull(context) { "BinaryFileLoader.context is not set" }.assets
        return assets.open(path).use { it.readBytes() }
    }

    private fun localFile(path: String): File {
        // An absolute archive path is opened in place, with no copy.
        if (path.startsWith("/")) return File(path)
        // an archive among the assets is copied to the cache first, since ZipFile needs a file
        val context = checkNotNull(context) { "BinaryFileLoader.context is not set" }
        val file = File(context.cacheDir, "assets/$path")
        // An existing cached copy is reused without being compared to the asset.
        if (!file.exists()) {
            // Creates the cache subfolders that mirror the asset path.
            file.parentFile?.mkdirs()
            context.assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
        return file
    }
}
