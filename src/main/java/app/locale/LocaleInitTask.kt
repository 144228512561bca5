package app.locale

import rs.core.MpLogger
import rs.core.debug
import rs.core.task.CompositeTask
import rs.core.task.TaskEvent

/**
 * Finds the locale for the user interface texts and loads them:
 * the "en" texts first, then the texts of the device locale when its language is not "en".
 */
class LocaleInitTask : CompositeTask() {

    /**
     * Set by doInit; doFinish reads it, so doInit has to run first.
     */
    private lateinit var localeId: String
    private var resolvedLang: String? = null

    override fun doAfterFinish() {
        LocalizedStrings.localeTask = null
    }

    override fun doFinish(e: TaskEvent) {
        super.doFinish(e)

        // Set before setLocaleId, because setLocaleId notifies listeners that may read
        // textLocaleId.
        LocalizedStrings.textLocaleId = localeId
        LocalizedStrings.setLocaleId(localeId) // switch UI language
    }

    override fun doInit() {
       localeId = DeviceLocale.getCurrentLocaleId()

        resolvedLang = LocalizedStrings.getLanguageCode(localeId)
        // The device language must be one of the locale ids set through setLocaleIds; if not,
        // everything falls back to "en".
        val notSuitableItem = LocalizedStrings.getLocaleIds().toList().indexOf(resolvedLang!!) == -1
        if (notSuitableItem) {
             localeId = "en"
            resolvedLang = "en" // device locale UI is not available
        }
        // English is always loaded first; getString falls back to the "en" table for missing keys.
        val locale0 = LocaleChangeTask("en")
        add(locale0)
        if (!MpLogger.rd) debug("locale lang=" + resolvedLang)

        if (resolvedLang != null && resolvedLang != "en") {
            add(LocaleChangeTask(localeId))
        }
    }
}
