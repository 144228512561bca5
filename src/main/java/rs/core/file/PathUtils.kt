package rs.core.file

object PathUtils {
    /**
     * A relative path with '/' separators and no empty, "." or leading segments: "/a//b/./c" gives
     * "a/b/c".
     */
    @JvmStatic
    fun normalizePath(path: String): String {
        // Backslashes count as separators; ".." segments are kept as they are.
        return path.replace('\\', '/').split('/').filter { it.isNotEmpty() && it != "." }.joinToString("/")
    }
}
