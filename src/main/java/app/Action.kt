package app

/**
 * A piece of code to run later.
 */
fun interface Action {
    /**
     * A fun interface, so a lambda can stand for it: Action { ... }.
     */
    fun run()
}
