package fonts

/** The fonts text is drawn in; the canvas renderer knows one, the default. */
object FontProvider {
    const val DEFAULT = "default"

    fun getDefaultFont(): String = DEFAULT
}
