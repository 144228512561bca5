package inventory

/** Grandpa's things in the shed: [isActive] while he is sorting them (his inventory scene runs). */
class Inventory {
    /**
     * Starts false; only setActive changes it, and no event is raised on change.
     */
    private var active = false

    fun isActive(): Boolean = active

    fun setActive(value: Boolean) {
        active = value
    }
}
