package app.locale

/**
 * Month names by 0-based month: monthNames in the current texts, genitiveMonthNames as the keys of
 * the "{0} <month>" patterns that put a day before the month in the genitive case.
 */
object MonthNames {
    private val ENGLISH = arrayOf(
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"
    )

    /**
     * A getter rather than a stored array, so each read reflects the texts loaded at that moment.
     */
    @JvmStatic
    val monthNames: Array<String>
        get() = Array(12) { LocalizedStrings.getString(ENGLISH[it]) }

    /**
     * Built once because the keys do not depend on the locale; index 0 gives "{0} January".
     */
    @JvmField
    val genitiveMonthNames: Array<String> = Array(12) { "{0} " + ENGLISH[it] }
}
