package app.localtime

/** Turns a time in ms into a text; "" when it has nothing to show. */
fun interface TimeFormat {
	/**
	 * A fun interface, so a lambda can stand for a format.
	 */
	fun format(time: Long): String
}
