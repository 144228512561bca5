package app.localtime

/** Number formatting for the date and time texts. */
object NumberFormatter {
	/** 7 gives "07", 12 gives "12". */
	@JvmStatic
	fun twoDigits(n: Int): String = n.toString().padStart(2, '0')
}
