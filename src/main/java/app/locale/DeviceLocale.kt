/*
 * Reads the device's locale settings and creates text loaders for locale resources.
 * getCurrentLocaleId passes the default Locale through LocalizedStrings.buildLocaleId. The
 * provider stored by setResourceProvider is handed to each task that createResourceTask creates,
 * so it has to be set before then.
 */
package app.locale

import android.os.Build
import app.core.ContextProvider
import rs.core.file.TextLoadTask
import java.util.ArrayList
import java.util.Locale

object DeviceLocale {

    private var resourceProvider: LocaleResourceTask.ResourceProvider? = null

    fun getCurrentLocaleId(): String {
        val locale = Locale.getDefault()
        return LocalizedStrings.buildLocaleId(locale.language, locale.country)
    }

    fun getDeviceLocales(): Array<String> {
        val items = ArrayList<String>()

        // Below API 24 only the default locale is returned, already mapped. Otherwise every
        // configured locale is returned in the configuration's order as Locale.toString gives it,
        // with underscores such as en_US.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return arrayOf(getCurrentLocaleId())
        }
        val resources = ContextProvider.getContext().getResources()
        // getLocales() is available from API 24 on
        val localeList = resources.getConfiguration().getLocales()
        val length = localeList.size()
        for (i in 0 until length) {
            val localeString = localeList.get(i).toString()
            items.add(localeString)
        }
        return items.toTypedArray()
    }

    fun createResourceTask(localeId: String?): TextLoadTask =
        LocaleResourceTask(localeId, resourceProvider)

    fun setResourceProvider(provider: LocaleResourceTask.ResourceProvider?) {
        resourceProvider = provider
    }
}
