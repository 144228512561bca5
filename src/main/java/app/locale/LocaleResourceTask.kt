/*
 * Loads the raw text resource of one locale as the task's text. The provider picks the resource:
 * the default one for a null locale id, otherwise the one for that id. A missing provider or an
 * unknown locale ends the task with an error instead.
 */
package app.locale

import app.core.ContextProvider
import app.util.AndroidUtils
import rs.core.RsError
import rs.core.file.TextLoadTask
import rs.core.severe

class LocaleResourceTask(private val localeId: String?, private val provider: ResourceProvider?) : TextLoadTask() {

    override fun doRun() {
        val activityResourceProvider = provider
        if (activityResourceProvider == null) {
            errorFinish(RsError("Resoure provider missing"))
            return
        }
        val resourceId: Int? = if (localeId == null) {
            activityResourceProvider.getDefaultResourceId()
        } else {
            activityResourceProvider.getResourceIdForLocale(localeId)
        }
        if (resourceId == null) {
            severe("locale not found, locale=" + this.localeId)
            errorFinish(RsError("Locale not found: " + this.localeId))
            return
        }
        val openRawResource = ContextProvider.getContext().getResources().openRawResource(resourceId)
        this.setText(AndroidUtils.readText(openRawResource))
    }

    abstract class ResourceProvider {
        abstract fun getDefaultResourceId(): Int

        /**
         * Returns null when the locale has no resource, and doRun turns that into an error finish.
         */
        abstract fun getResourceIdForLocale(localeId: String?): Int?
    }
}
