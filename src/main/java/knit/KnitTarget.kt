package knit

/** The knitting places of the yard (the bench), by id; the first one opened is the current one. */
class KnitTarget {
    private val ids = LinkedHashSet<String>()

    /** The place being knitted at now; null when none is open. */
    var currentId: String? = null
        private set

    fun has(id: String): Boolean = id in ids

    fun add(id: String) {
        ids.add(id)
        if (currentId == null) currentId = id
    }

    fun remove(id: String) {
        ids.remove(id)
        // Removing the current id passes it to the oldest place still open, or null; removing any
        // other id keeps it.
        if (currentId == id) currentId = ids.firstOrNull()
    }
}
