/*
 * Returns this directory's child with exactly fileName, or null when nothing matches or list()
 * returns null.
 */
package rs.core.file

import java.io.File

fun File.findChild(fileName: String): FilePath? {
    var found: String? = null
    val children = list() ?: return null
    for (c in children) {
        if (c == fileName) {
            found = c
            break
        }
    }
    return if (found != null)
        FilePath(absolutePath + FilePath.separator + found)
    else
        null
}
