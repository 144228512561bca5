/*
 * Hands out the disk-backed text load and save tasks for a path.
 */
package rs.core.file

object FileTaskFactory {
    fun createLoadTask(path: String): TextLoadTask {
        return TextDiskLoadTask(path)
    }

    fun createSaveTask(path: String, text: String): TextSaveTask {
        return TextDiskSaveTask(path, text)
    }
}
