package naming

/** Names numbered from [first]: numberedNames("a_", 2, 1) gives a_1, a_2. */
object NameUtil {
    /**
     * Gives count names, the last one numbered first + count - 1.
     */
    fun numberedNames(prefix: String, count: Int, first: Int): Array<String> = text.Formatter.numbered(prefix, count, first)
}
