package rs.core.file

import java.io.File
import java.io.IOException

object TextFiles {
    /**
     * The file's text as UTF-8, or null when it can't be read.
     */
    @JvmStatic
    fun readOrNull(file: File): String? {
        return try {
            // readText reads UTF-8. A missing file throws FileNotFoundException, which is an
            // IOException, so it gives null.
            file.readText()
        } catch (e: IOException) {
            null
        }
    }
}
