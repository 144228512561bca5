/*
 * Pairs a download URL with the directory its file goes into.
 */
package rs.core.file

class UrlAndDir(
    val url: String,
    val dir: FilePath
)
