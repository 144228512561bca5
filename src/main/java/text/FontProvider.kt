package text

/** The fonts text is drawn in; the canvas renderer knows one, the default. It stays out of a package
 * named "fonts": that folder on the test classpath would hide the native runtime's system fonts. */
object FontProvider {
    const val DEFAULT = "default"

    /**
     * Always the one name the canvas renderer knows.
     */
    fun getDefaultFont(): String = DEFAULT
}
