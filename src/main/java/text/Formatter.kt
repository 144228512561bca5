package text

/** String helpers: numbered names, indentation, URLs and hashes. */
object Formatter {
    /** prefix + n for n = first until first + count, e.g. ("hoof_", 3, 1) gives hoof_1..hoof_3. */
    @JvmStatic
    fun numbered(prefix: String, count: Int, first: Int): Array<String> = Array(count) { prefix + (first + it) }

    /**
     * Same as numbered. This and generateNames are aliases of it.
     */
    @JvmStatic
    fun frames(prefix: String, count: Int, first: Int): Array<String> = numbered(prefix, count, first)

    @JvmStatic
    fun generateNames(prefix: String, count: Int, first: Int): Array<String> = numbered(prefix, count, first)

    /** Indents every line break of [s] by one tab. */
    @JvmStatic
    fun indent(s: String): String = s.replace("\n", "\n\t")

    /** Lower-cases scheme and host and drops a trailing slash, so equal URLs compare equal. */
    @JvmStatic
    fun normalizeUrl(url: String): String {
        var s = url.trim()
        val schemeEnd = s.indexOf("://")
        if (schemeEnd > 0) {
            val hostEnd = s.indexOf('/', schemeEnd + 3).let { if (it < 0) s.length else it }
            s = s.substring(0, hostEnd).lowercase() + s.substring(hostEnd)
        }
        return s.trimEnd('/')
    }

    /** 32-bit FNV-1a hash of the string's UTF-8 bytes. */
    @JvmStatic
    fun hash32(s: String): UInt {
        // FNV-1a's 32-bit offset basis and prime. UInt multiplication wraps mod 2^32.
        var h = 0x811c9dc5u
        for (b in s.toByteArray(Charsets.UTF_8)) {
            // The mask stops negative bytes from sign-extending into the top bits.
            h = h xor (b.toUInt() and 0xFFu)
            h *= 0x01000193u
        }
        return h
    }

    @JvmStatic
    fun hash(s: String): UInt = hash32(s)
}
