package app.locale

import app.village.R

/**
 * The texts shipped as raw resources: one JSON object of key to text per language, "en" being the
 * default.
 */
object RawStringsProvider : LocaleResourceTask.ResourceProvider() {
    /** The languages that have texts, for LocalizedStrings.setLocaleIds. */
    @JvmField
    val localeIds = arrayOf("en", "ru")

    override fun getDefaultResourceId(): Int = R.raw.en

    /**
     * A null id is looked up as "". Any language other than en or ru gives null, meaning no raw
     * resource of its own.
     */
    override fun getResourceIdForLocale(localeId: String?): Int? =
        when (LocalizedStrings.getLanguageCode(localeId ?: "")) {
            "en" -> R.raw.en
            "ru" -> R.raw.ru
            else -> null
        }
}
