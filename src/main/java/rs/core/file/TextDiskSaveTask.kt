/*
 * Saves text to path by writing a sibling temp file and swapping it into place, keeping the
 * previous file as a backup until the swap succeeds. For path "d/a.txt" the text goes to
 * "d/a.txt.newFile" and the old file moves to "d/a.txt.oldFile". The temp file is then renamed to
 * "d/a.txt" and the backup deleted. Any failed rename ends with an error, and a failed final
 * rename first tries to move the backup back.
 */
package rs.core.file

import logging.ErrorLogger
import app.locale.LocalizedStrings
import rs.core.RsError
import rs.core.debug
import rs.core.severe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class TextDiskSaveTask(path: String, text: String) : TextSaveTask(path, text) {
   public override fun doRun() {
        var ioException: IOException? = null
        var error: RsError? = null
        var fos: FileOutputStream? = null

        try {
            // A leftover temp file from an earlier run is deleted first.
            val tempFile = File("$path.newFile")

            if (tempFile.exists()) {
                tempFile.delete()
            }

            fos = FileOutputStream(tempFile)
            // Kotlin's toByteArray encodes the text as UTF-8.
            fos.write(text.toByteArray())
            fos.flush()
            fos.close()
            val file = File(path)
            var tempOldFile: File? = null

            if (file.exists()) {
                tempOldFile = File("$path.oldFile")

                if (tempOldFile.exists() && ! tempOldFile.delete()) {
                    errorFinish(RsError("error", "Problem removing old backup file " + tempOldFile.absolutePath))
                    return
                }

                if (! file.renameTo(tempOldFile)) {
                    errorFinish(RsError("error", "Problem creating backup file " + tempOldFile.absolutePath))
                    return
                }
            }

            val newFile = File(path)
            debug("Save. Renaming to $path")

            if (! tempFile.renameTo(newFile)) {
                // Restoring the backup keeps the original content at path when the swap fails; if
                // that also fails, both paths are logged.
                if (tempOldFile != null && ! tempOldFile.renameTo(newFile)) {
                    ErrorLogger.let {
                        it.setCustomKey("path", path)
                        it.setCustomKey("tempOldFile.absolutePath", tempOldFile.absolutePath)
                        it.logException(IllegalStateException("Problem restoring from old file"))
                    }
                }

                errorFinish(RsError("error", "Problem renaming new file " + tempFile.absolutePath))
                return
            }

            tempOldFile?.delete()
        } catch (ex: IOException) {
            ioException = ex
            error = RsError("error", LocalizedStrings.getString("Error"), ioException.message)
            severe("Failed saving dom, path: $path, e...\n$ioException")
        } finally {
            try {
                fos?.close()
            } catch (ex: IOException) {}
        }

        error?.let {
            errorFinish(it)
        }
    }
}
