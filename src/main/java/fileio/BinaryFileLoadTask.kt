package fileio

import rs.core.RsError
import rs.core.task.Task
import java.io.IOException

/** Reads the file at [path] (see BinaryFileLoader); [data] holds its bytes once done. */
class BinaryFileLoadTask(val path: String) : Task() {
    /**
     * Null until a read succeeds. It stays null after an error.
     */
    var data: ByteArray? = null
        private set

    init {
        name = "BinaryFileLoadTask, path=$path"
    }

    override fun doStart() {
        try {
            // Runs synchronously inside doStart.
            data = BinaryFileLoader.read(path)
        } catch (e: IOException) {
            // Any IOException becomes "fileNotFound", including a missing zip entry. An unset
            // context throws IllegalStateException and is not caught here.
            errorFinish(RsError("fileNotFound", e, "File not loaded: $path"))
            // Returning here keeps done() from running after errorFinish.
            return
        }
        done()
    }
}
