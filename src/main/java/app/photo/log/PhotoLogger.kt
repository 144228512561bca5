package app.photo.log

/** The photo landscape code's log: a tag and a format string with its arguments. */
object PhotoLogger {
    /**
     * The arguments fill the format as String.format does, in the default locale.
     */
    fun log(tag: String, format: String, vararg args: Any?) {
        rs.core.log(tag, String.format(format, *args))
    }
}
